/*
 * Request that sends a single item ID with custom JSON. d() calls zzA with e(), then the fixed
 * values 0, -1L, null, 0 and false, then the item ID and the custom data.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueItemRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int itemId;
  public final JSONObject customData;

  public QueueItemRequest(RemoteMediaClient client, int itemId, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.itemId = itemId;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzA(e(), 0, -1L, null, 0, false, itemId, customData);
  }
}
