/*
 * Receives a loaded bitmap, stores it on the shared NotificationImage, then passes the service and
 * that image to MediaNotificationService.c, and afterwards calls MediaNotificationService.d. The
 * bitmap is assigned before either call runs.
 */
package app.cast.media;

import android.graphics.Bitmap;

import com.google.android.gms.cast.framework.media.MediaNotificationService;
import com.google.android.gms.cast.framework.media.internal.zza;

public final class NotificationImageCallback implements zza {
	public final MediaNotificationService service;
	public final NotificationImage image;
	
	public NotificationImageCallback(MediaNotificationService service, NotificationImage image) {
		this.service = service;
		this.image = image;
	}
	
	@Override
	public final void zza(Bitmap bitmap) {
		image.bitmap = bitmap;
		MediaNotificationService.c(service, image);
		MediaNotificationService.d(service);
	}
}
