/*
 * Sends a MediaLoadRequestData through a remote media client. d() passes e() and the stored load
 * data to zzp on the object that RemoteMediaClient.c returns for the client.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class MediaLoadRequest extends f_2 {

  public final RemoteMediaClient client;
  public final MediaLoadRequestData loadData;

  public MediaLoadRequest(RemoteMediaClient client, MediaLoadRequestData loadData) {
    super(client, false);
    this.client = client;
    this.loadData = loadData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzp(e(), loadData);
  }
}
