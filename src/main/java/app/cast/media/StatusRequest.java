/*
 * Request whose d() passes only e() to zzI on the object that RemoteMediaClient.c returns for its
 * client; the superclass receives false.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class StatusRequest extends f_2 {

  public final RemoteMediaClient client;

  public StatusRequest(RemoteMediaClient client) {
    super(client, false);
    this.client = client;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzI(e());
  }
}
