/*
 * Request whose d() passes e() to zzu on the object that RemoteMediaClient.c returns for its
 * client; the superclass always receives true.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class PlayRequest extends f_2 {

  public final RemoteMediaClient client;

  public PlayRequest(RemoteMediaClient client, boolean flag) {
    super(client, true);
    this.client = client;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzu(e());
  }
}
