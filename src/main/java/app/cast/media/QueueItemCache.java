/*
 * LRU cache of queue items keyed by integer and bounded by maxSize. It passes the key of each
 * entry it evicts to add on queue.g.
 */
package app.cast.media;

import android.util.LruCache;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.common.internal.Preconditions;

public final class QueueItemCache extends LruCache<Integer, MediaQueueItem> {

  public final MediaQueue queue;

  public QueueItemCache(MediaQueue queue, int maxSize) {
    super(maxSize);
    this.queue = queue;
  }

  @Override
  public final void entryRemoved(
      boolean evicted,
      Integer key,
      MediaQueueItem oldValue,
      MediaQueueItem newValue) {
    if (!evicted) {
      // Only evicted entries are recorded.
      return;
    }
    // checkNotNull throws if queue.g is null, so g must be set before the cache first evicts an
    // entry.
    Preconditions.checkNotNull(queue.g).add(key);
  }
}
