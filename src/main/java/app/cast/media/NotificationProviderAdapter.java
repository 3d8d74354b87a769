/*
 * Adapts a NotificationActionsProvider to the zzf base. zzf returns the provider's notification
 * actions and zzg its compact-view action indices, each exactly as the provider returns them. The
 * adapter asks the provider again on every call and caches nothing.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.cast.framework.media.NotificationActionsProvider;
import com.google.android.gms.cast.framework.media.zzf;
import com.google.android.gms.cast.framework.media.zzz;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.List;

public final class NotificationProviderAdapter extends zzf {
  public final NotificationActionsProvider provider;
  
  public NotificationProviderAdapter(NotificationActionsProvider provider, zzz bridge) {
    this.provider = provider;
  }
  
  /** Returns the provider wrapped as an IObjectWrapper. */
  @Override
  public final IObjectWrapper zze() {
    return ObjectWrapper.wrap(provider);
  }
  
  @Override
  public final List<NotificationAction> zzf() {
    return provider.getNotificationActions();
  }

  @Override
  public final int[] zzg() {
    return provider.getCompactViewActionIndices();
  }
}
