/*
 * Segment index over one fixed list. getSegments returns that same list for any time, getCount
 * always reports 1, getTime always returns 0, and getNextIndex always returns -1.
 */
package app.timeline;

import java.util.List;

import segment.Segment;
import segment.SegmentIndex;

public final class FixedSegmentIndex implements SegmentIndex {
  public final List<Segment> segments;

  public FixedSegmentIndex(List<Segment> segments) {
    this.segments = segments;
  }

  @Override
  public int getNextIndex(long timeUs) {
    return -1;
  }

  @Override
  public long getTime(int segmentIndex) {
    return 0L;
  }

  @Override
  public List<Segment> getSegments(long timeUs) {
    return segments;
  }

  @Override
  public int getCount() {
    return 1;
  }
}
