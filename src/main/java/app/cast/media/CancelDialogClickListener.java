/*
 * Handles a dialog button click for a tracks chooser fragment. It cancels whatever
 * TracksChooserDialogFragment.u returns for that fragment, then passes null to v.
 */
package app.cast.media;

import android.content.DialogInterface;

import com.google.android.gms.cast.framework.media.TracksChooserDialogFragment;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

  public final TracksChooserDialogFragment fragment;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // When u returns null, the click does nothing.
    if (TracksChooserDialogFragment.u(fragment) != null) {
      TracksChooserDialogFragment.u(fragment).cancel();
      TracksChooserDialogFragment.v(fragment, null);
    }
  }

  public CancelDialogClickListener(TracksChooserDialogFragment fragment) {
    this.fragment = fragment;
  }
}
