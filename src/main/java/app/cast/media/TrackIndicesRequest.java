/*
 * Request whose d() passes e(), an int array of track indices and custom JSON to zzy.
 * SingleTrackRequest makes the same call with a one-element array it builds itself.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class TrackIndicesRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int[] trackIndices;
  public final JSONObject customData;

  public TrackIndicesRequest(RemoteMediaClient client, int[] trackIndices, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.trackIndices = trackIndices;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzy(e(), trackIndices, customData);
  }
}
