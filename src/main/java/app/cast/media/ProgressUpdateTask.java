/*
 * Each run passes the updater's e field and i_2.c(updater) to RemoteMediaClient.g. It then
 * re-posts this same task via postDelayed on the object that RemoteMediaClient.a returns, with a
 * delay of i_2.a(updater).
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.i_2;

import java.util.TimerTask;

/** Reports progress and then reschedules itself on the client's handler. */
public final class ProgressUpdateTask extends TimerTask {
  public final i_2 updater;
  public final RemoteMediaClient client;

  @Override
  public final void run() {
    i_2 current = updater;
    RemoteMediaClient.g(current.e, i_2.c(current));
    RemoteMediaClient.a(updater.e)
        .postDelayed(this, i_2.a(updater));
  }

  public ProgressUpdateTask(i_2 updater, RemoteMediaClient client) {
    this.updater = updater;
    this.client = client;
  }
}
