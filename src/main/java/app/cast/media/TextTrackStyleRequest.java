/*
 * Forwards a TextTrackStyle. d() passes e() and the stored style to zzH on the object that
 * RemoteMediaClient.c returns for the client.
 */
package app.cast.media;

import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class TextTrackStyleRequest extends f_2 {

  public final RemoteMediaClient client;
  public final TextTrackStyle style;

  public TextTrackStyleRequest(RemoteMediaClient client, TextTrackStyle style) {
    super(client, false);
    this.client = client;
    this.style = style;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzH(e(), style);
  }
}
