/*
 * Pairs an image URL, null when the WebImage is null, with a bitmap that is assigned later.
 */
package app.cast.media;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.common.images.WebImage;

public final class NotificationImage {
	public final Uri url;
	public Bitmap bitmap;

	public NotificationImage(WebImage image) {
		url = image == null ? null : image.getUrl();
	}
}
