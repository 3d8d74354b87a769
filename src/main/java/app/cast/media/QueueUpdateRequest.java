/*
 * Request whose d() calls zzA with e(), 0, -1L, null, 0, true, null and custom JSON. It is the
 * only zzA request here that passes true in the sixth slot.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueUpdateRequest extends f_2 {

  public final RemoteMediaClient client;
  public final JSONObject customData;

  public QueueUpdateRequest(RemoteMediaClient client, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzA(e(), 0, -1L, null, 0, true, null, customData);
  }
}
