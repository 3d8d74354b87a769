/*
 * Sends one queue item. Each d() call wraps the item in a new one-element array and calls zzw with
 * e(), that array, the stored index, 0, 0, the stored position and custom JSON.
 * QueueLoadAtIndexRequest uses the same zzw with 0, -1 and -1L in those later slots.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class SingleItemInsertRequest extends f_2 {

  public final RemoteMediaClient client;
  public final MediaQueueItem item;
  public final int index;
  public final long position;
  public final JSONObject customData;

  public SingleItemInsertRequest(
      RemoteMediaClient client,
      MediaQueueItem item,
      int index,
      long position,
      JSONObject customData) {
    super(client, false);
    this.client = client;
    this.item = item;
    this.index = index;
    this.position = position;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzw(e(), new MediaQueueItem[] {item}, index, 0, 0, position, customData);
  }
}
