/*
 * Request for one track ID. d() wraps the ID in a new one-element int array and passes e(), that
 * array and custom JSON to zzy, the same call TrackIndicesRequest makes with a caller-supplied
 * array.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class SingleTrackRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int trackId;
  public final JSONObject customData;

  public SingleTrackRequest(RemoteMediaClient client, int trackId, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.trackId = trackId;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzy(e(), new int[] {trackId}, customData);
  }
}
