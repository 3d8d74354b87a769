/*
 * Sends a whole item array with custom JSON. d() calls zzA with e(), 0, -1L, the items, 0, false,
 * null and the custom data. It differs from QueueItemRequest only in the fourth and seventh slots.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueLoadRequest extends f_2 {
  public final RemoteMediaClient client;
  public final MediaQueueItem[] items;
  public final JSONObject customData;

  public QueueLoadRequest(
      RemoteMediaClient client, MediaQueueItem[] items, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.items = items;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzA(e(), 0, -1L, items, 0, false, null, customData);
  }
}
