/*
 * Pairs a TextView label with a RadioButton, both given to the constructor and kept in final
 * fields that cannot be reassigned later.
 */
package app.cast.media;

import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.zzbt;
import com.google.android.gms.cast.framework.media.zzbv;

public final class TrackViewHolder {

  public final TextView label;
  public final RadioButton radioButton;

  public TrackViewHolder(
      zzbv track, TextView label, RadioButton radioButton, zzbt trackSelectedListener) {
    this.label = label;
    this.radioButton = radioButton;
  }
}
