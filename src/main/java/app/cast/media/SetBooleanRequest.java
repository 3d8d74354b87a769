/*
 * Request holding one boolean and custom JSON. d() passes e(), the boolean and the JSON to zzF on
 * the object that RemoteMediaClient.c returns for the client.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class SetBooleanRequest extends f_2 {

  public final RemoteMediaClient client;
  public final boolean enabled;
  public final JSONObject customData;

  public SetBooleanRequest(RemoteMediaClient client, boolean enabled, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.enabled = enabled;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzF(e(), enabled, customData);
  }
}
