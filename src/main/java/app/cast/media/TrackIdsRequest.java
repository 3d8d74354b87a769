/*
 * Request whose d() passes e() and a long array of track IDs to zzD on the object that
 * RemoteMediaClient.c returns; it carries no custom JSON.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class TrackIdsRequest extends f_2 {

  public final RemoteMediaClient client;
  public final long[] trackIds;

  public TrackIdsRequest(RemoteMediaClient client, long[] trackIds) {
    super(client, false);
    this.client = client;
    this.trackIds = trackIds;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzD(e(), trackIds);
  }
}
