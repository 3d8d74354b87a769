/*
 * Request holding three int indices. d() passes e(), then fromIndex, toIndex and insertBeforeIndex
 * in that order, to zzt. Like ActiveTrackIdsRequest, PlayRequest and SetSessionIdRequest, it gives
 * true to the superclass, where the other requests give false.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

public final class QueueReorderRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int fromIndex;
  public final int toIndex;
  public final int insertBeforeIndex;

  public QueueReorderRequest(
      RemoteMediaClient client,
      boolean flag,
      int fromIndex,
      int toIndex,
      int insertBeforeIndex) {
    super(client, true);
    this.client = client;
    this.fromIndex = fromIndex;
    this.toIndex = toIndex;
    this.insertBeforeIndex = insertBeforeIndex;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client)
        .zzt(e(), fromIndex, toIndex, insertBeforeIndex);
  }
}
