/*
 * Dialog click listener that passes its fragment and the two zzbv values captured at construction
 * to TracksChooserDialogFragment.w. The call is the same whichever dialog or button reports the
 * click.
 */
package app.cast.media;

import android.content.DialogInterface;

import com.google.android.gms.cast.framework.media.TracksChooserDialogFragment;
import com.google.android.gms.cast.framework.media.zzbv;

public final class TracksDialogSelectListener implements DialogInterface.OnClickListener {

  public final TracksChooserDialogFragment fragment;
  public final zzbv firstTrack;
  public final zzbv secondTrack;

  public TracksDialogSelectListener(
      TracksChooserDialogFragment fragment, zzbv firstTrack, zzbv secondTrack) {
    this.fragment = fragment;
    this.firstTrack = firstTrack;
    this.secondTrack = secondTrack;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    TracksChooserDialogFragment.w(fragment, firstTrack, secondTrack);
  }
}
