/*
 * Request whose d() passes the stored session ID and null to zzs on the object that
 * RemoteMediaClient.c returns. It is the only request here whose d() does not pass e().
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import java.util.List;

public final class SetSessionIdRequest extends f_2 {

  public final RemoteMediaClient client;
  public final String sessionId;

  public SetSessionIdRequest(RemoteMediaClient client, boolean flag, String sessionId, List previousRemoteMessages) {
    super(client, true);
    this.client = client;
    this.sessionId = sessionId;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzs(sessionId, null);
  }
}
