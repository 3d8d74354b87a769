/*
 * Broadcast receiver that opens the activity named by the incoming intent's targetActivity extra.
 * It builds a PendingIntent for that component in one of two ways, chosen by zzf() on the object
 * that MediaNotificationService.a returns. It then sends the PendingIntent with
 * FLAG_ACTIVITY_NEW_TASK added, and logs through MediaNotificationService.b() if the PendingIntent
 * was cancelled.
 */
package app.cast.media;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.media.MediaNotificationService;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.cast.zzcn;

import compat.ActivityStackBuilder;

public final class NotificationActionReceiver extends BroadcastReceiver {
	public final MediaNotificationService service;
	
	public NotificationActionReceiver(MediaNotificationService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing targetActivity extra makes checkNotNull throw, so no intent is built without a
		// component.
		ComponentName activityName = Preconditions.checkNotNull((ComponentName) intent.getParcelableExtra("targetActivity"));
		Intent activityIntent = new Intent();
		activityIntent.setComponent(activityName);
		
		PendingIntent pendingIntent;
		// Either open the target activity directly or through its parent stack.
		if (MediaNotificationService.a(service).zzf()) {
			// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity and clears any
			// activities above it, instead of starting a new copy.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pendingIntent = zzcn.zza(
								context,
								1,
								activityIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | zzcn.zza);
		} else {
			ActivityStackBuilder taskStackBuilder = ActivityStackBuilder.create(service);
			// The target component's parents are added before the target intent itself, and both
			// branches use request code 1.
			taskStackBuilder.addParentStack(activityName);
			taskStackBuilder.addNextIntent(activityIntent);
			pendingIntent = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT
													   | zzcn.zza);
		}
		
		try {
            PendingIntent svc = Preconditions.checkNotNull(pendingIntent);
            // The fill-in intent adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an
            // activity is started from a non-activity context such as a receiver.
            svc.send(context, 1, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (PendingIntent.CanceledException e) {
			MediaNotificationService.b().d(e, "Sending PendingIntent failed");
		}
	}
}
