/*
 * Request holding a double volume and custom JSON. d() passes e(), the volume and the JSON to zzE.
 * It is the only d() here declared to throw zzan, which it lets propagate.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;
import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class SetVolumeRequest extends f_2 {

  public final RemoteMediaClient client;
  public final double volume;
  public final JSONObject customData;

  public SetVolumeRequest(RemoteMediaClient client, double volume, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.volume = volume;
    this.customData = customData;
  }

  @Override
  public final void d() throws zzan {
    RemoteMediaClient.c(client).zzE(e(), volume, customData);
  }
}
