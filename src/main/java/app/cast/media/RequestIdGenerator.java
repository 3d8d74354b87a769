/*
 * Hands out request IDs from an atomic counter and sends string messages through the current zzr
 * session. Concurrent zza() callers each get a distinct value, and zzb needs setSession to have
 * supplied a session first.
 */
package app.cast.media;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.zzbf;
import com.google.android.gms.cast.internal.CastUtils;
import com.google.android.gms.cast.internal.zzaq;
import com.google.android.gms.cast.zzr;

import java.util.concurrent.atomic.AtomicLong;

public final class RequestIdGenerator implements zzaq {

  /** Next request ID; incremented each time zza() hands one out. */
  public final AtomicLong nextRequestId;

  public final RemoteMediaClient client;

  public zzr session;

  public RequestIdGenerator(RemoteMediaClient client) {
    this.client = client;
    // The start is the low 16 bits of zzb() times 10000. For example, 0x12345 masks to 0x2345
    // (9029), giving a start of 90,290,000; the largest possible start is 655,350,000.
    nextRequestId = new AtomicLong((CastUtils.zzb() & 0xFFFFL) * 10000L);
  }

  public final void setSession(zzr session) {
    this.session = session;
  }

  @Override
  public final long zza() {
    return nextRequestId.getAndIncrement();
  }

  @Override
  public final void zzb(String namespace, String data, long id, String targetId) {
    zzr session = this.session;
    if (session == null) {
      throw new IllegalStateException("Device is not connected");
    }
    // Send failures go to a zzbf built from this generator and the message's id.
    session.zzh(namespace, data).addOnFailureListener(new zzbf(this, id));
  }
}
