/*
 * Forwards a queue insertion to the remote media client. d() passes e(), then the items array,
 * both int indices, the long position and the custom JSON, in constructor order, to zzx on the
 * object that RemoteMediaClient.c returns. All fields are final and assigned once in the
 * constructor.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueInsertRequest extends f_2 {

  public final RemoteMediaClient client;
  public final MediaQueueItem[] items;
  public final int startIndex;
  public final int endIndex;
  public final long position;
  public final JSONObject customData;

  public QueueInsertRequest(
      RemoteMediaClient client,
      MediaQueueItem[] items,
      int startIndex,
      int endIndex,
      long position,
      JSONObject customData) {
    super(client, false);
    this.client = client;
    this.items = items;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.position = position;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzx(e(), items, startIndex, endIndex, position, customData);
  }
}
