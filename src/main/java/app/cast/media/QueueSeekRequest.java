/*
 * Request whose d() calls zzA with e(), then the stored index and position in the second and third
 * slots, then null, 0, false, null and the custom JSON. The other zzA requests here fill those two
 * slots with 0 and -1L.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueSeekRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int index;
  public final long position;
  public final JSONObject customData;

  public QueueSeekRequest(RemoteMediaClient client, int index, long position, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.index = index;
    this.position = position;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzA(e(), index, position, null, 0, false, null, customData);
  }
}
