/*
 * Adapts an ImagePicker to the zzc base. zze and zzf forward to the picker's onPickImage
 * overloads, one taking an index and one taking ImageHints, and return its WebImage unchanged. zzg
 * hands back the picker wrapped in an ObjectWrapper, and the adapter keeps no state beyond the
 * picker.
 */
package app.cast.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.zzc;
import com.google.android.gms.cast.framework.media.zzi;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ImagePickerAdapter extends zzc {
	public final ImagePicker picker;
	
	public ImagePickerAdapter(ImagePicker picker, zzi bridge) {
		this.picker = picker;
	}

	@Override
	public final WebImage zze(MediaMetadata metadata, int index) {
		return picker.onPickImage(metadata, index);
	}

	@Override
	public final WebImage zzf(MediaMetadata metadata, ImageHints hints) {
		return picker.onPickImage(metadata, hints);
	}

	@Override
	public final IObjectWrapper zzg() {
		return ObjectWrapper.wrap(picker);
	}
}
