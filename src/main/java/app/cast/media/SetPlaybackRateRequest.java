/*
 * Request holding a double rate and custom JSON. d() passes e(), the rate and the JSON to zzG on
 * the object that RemoteMediaClient.c returns, and the rate is not range-checked here.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class SetPlaybackRateRequest extends f_2 {

  public final RemoteMediaClient client;
  public final double rate;
  public final JSONObject customData;

  public SetPlaybackRateRequest(RemoteMediaClient client, double rate, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.rate = rate;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzG(e(), rate, customData);
  }
}
