/*
 * Request carrying only a remote media client; d() passes e() to zzB on the object that
 * RemoteMediaClient.c returns for it.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class ClientOnlyRequest extends f_2 {

  public final RemoteMediaClient client;

  public ClientOnlyRequest(RemoteMediaClient client) {
    super(client, false);
    this.client = client;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzB(e());
  }
}
