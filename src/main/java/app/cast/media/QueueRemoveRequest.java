/*
 * Sends an array of item IDs, an index and custom JSON. d() passes e() and those three values, in
 * constructor order, to zzz on the object that RemoteMediaClient.c returns for the client.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.f_2;

import org.json.JSONObject;

public final class QueueRemoveRequest extends f_2 {

  public final RemoteMediaClient client;
  public final int[] itemIds;
  public final int index;
  public final JSONObject customData;

  public QueueRemoveRequest(RemoteMediaClient client, int[] itemIds, int index, JSONObject customData) {
    super(client, false);
    this.client = client;
    this.itemIds = itemIds;
    this.index = index;
    this.customData = customData;
  }

  @Override
  public final void d() {
    RemoteMediaClient.c(client).zzz(e(), itemIds, index, customData);
  }
}
