/*
 * Request whose d() passes e() and the stored custom JSON to zzJ on the object that
 * RemoteMediaClient.c returns for the client; the superclass receives false.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class SetCustomDataRequest extends f_2 {

  public final RemoteMediaClient client;
  public final JSONObject customData;

  public SetCustomDataRequest(RemoteMediaClient client, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzJ(e(), customData);
  }
}
