package app.cast.media;

import com.google.android.gms.cast.framework.media.MediaQueue;

import java.util.TimerTask;

/** Timer task that calls back into the queue when it fires. */
public final class QueueRefreshTask extends TimerTask {

  public final MediaQueue queue;

  public QueueRefreshTask(MediaQueue queue) {
    this.queue = queue;
  }

  @Override
  public final void run() {
    MediaQueue.j(queue);
  }
}
