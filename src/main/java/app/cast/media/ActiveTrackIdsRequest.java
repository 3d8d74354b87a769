/*
 * Holds a remote media client and an int array of track IDs; d() passes e() and those IDs to zzv
 * on the object that RemoteMediaClient.c returns for the client.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class ActiveTrackIdsRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int[] trackIds;

  public ActiveTrackIdsRequest(RemoteMediaClient client, boolean flag, int[] trackIds) {
    super(client, true);
    this.client = client;
    this.trackIds = trackIds;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzv(e(), trackIds);
  }
}
