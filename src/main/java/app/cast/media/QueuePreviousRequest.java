/*
 * Request whose d() calls zzA with e(), 0, -1L, null, -1, false, null and custom JSON. The fifth
 * slot holds -1, against 1 in QueueNextRequest and 0 in QueueSeekRequest.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueuePreviousRequest extends f_2 {

  public final RemoteMediaClient client;
  public final JSONObject customData;

  public QueuePreviousRequest(RemoteMediaClient client, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzA(e(), 0, -1L, null, -1, false, null, customData);
  }
}
