/*
 * Request carrying a queue item array, an index and custom JSON. d() calls zzw with e(), the
 * items, the index, the fixed values 0, -1 and -1L, and the custom data. SingleItemInsertRequest
 * passes 0, 0 and its own position in those three slots instead.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueLoadAtIndexRequest extends f_2 {

  public final RemoteMediaClient client;
  public final MediaQueueItem[] items;
  public final int index;
  public final JSONObject customData;

  public QueueLoadAtIndexRequest(
      RemoteMediaClient client, MediaQueueItem[] items, int index, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.items = items;
    this.index = index;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzw(e(), items, index, 0, -1, -1L, customData);
  }
}
