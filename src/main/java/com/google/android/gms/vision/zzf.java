/*
 * Defines two message types on top of zzcr. zzf.zza holds a list of zzf.zzb entries and can be
 * parsed from bytes, and zzf.zzb holds a bit field, two ints and a list of strings. Each type
 * registers one shared default instance with zzcr when its class loads. zzcr then calls the
 * overridden zza(int, Object, Object) with a method id that zzg maps to a switch case. Each type
 * also caches its parser, created on first request.
 */
package com.google.android.gms.vision;

import com.google.android.gms.internal.vision.zzcr;
import com.google.android.gms.internal.vision.zzcw;
import com.google.android.gms.internal.vision.zzcx;
import com.google.android.gms.internal.vision.zzdz;
import com.google.android.gms.internal.vision.zzei;

import java.util.List;

public final class zzf {
  public static final class zza extends zzcr<zzf.zza, zzf.zza.Builder> implements zzdz {
    private static volatile zzei<zzf.zza> zzbf;
    /**
     * Static initializers run in textual order, so this instance exists before the static block
     * below registers it.
     */
    private static final zzf.zza zzbe = new zzf.zza();
    private zzcw<zzf.zzb> zzbd = zzbt();

    static {
      zzcr.zza(zzf.zza.class, zzbe);
    }

    private zza() {
    }

    /**
     * Parses the bytes against the default instance; input that cannot be parsed surfaces as zzcx.
     */
    public static zzf.zza zza(byte[] bytes) throws zzcx {
      return zzcr.zzb(zzbe, bytes);
    }

    // Dispatches the runtime's operations on this message type.
    @Override
    protected final Object zza(int methodId, Object arg, Object secondArg) {
      // methodId is 1-based, so id k reads zzbc[k-1]; a slot zzg left at 0 matches no case and
      // throws UnsupportedOperationException.
      switch (zzg.zzbc[methodId - 1]) {
        case 1:
          return new zzf.zza();
        case 2:
          return new Builder();
        case 3:
          return zza(zzbe, "", new Object[]{"", zzf.zzb.class});
        case 4:
          return zzbe;
        case 5:
          // Double-checked locking: the volatile read skips the lock once a parser exists, and the
          // second read under the lock keeps two threads from each building one.
          Object parser = zzf.zza.zzbf;
          if (parser == null) {
            synchronized (zzf.zza.class) {
              parser = zzf.zza.zzbf;
              if (parser == null) {
                parser = new zzcr.zzb<>(zzbe);
                zzf.zza.zzbf = (zzei) parser;
              }
            }
          }
          return parser;
        case 6:
          return (byte) 1;
        case 7:
          return null;
        default:
          throw new UnsupportedOperationException();
      }
    }

    public final List<zzf.zzb> zze() {
      // Returns the field itself, so callers see the message's own list.
      return this.zzbd;
    }

    public static final class Builder extends zzcr.zza<zzf.zza, Builder> implements zzdz {
      private Builder() {
        // Builders start from the shared default instance.
        super(zzf.zza.zzbe);
      }
    }
  }

  public static final class zzb extends zzcr<zzf.zzb, zzf.zzb.zza> implements zzdz {
    private static volatile zzei<zzf.zzb> zzbf;
    private static final zzf.zzb zzbk = new zzf.zzb();
    /**
     * Bit set read by zzg() for value 1 and zzi() for value 2; zzbg = 3 makes both true, zzbg = 2
     * only zzi().
     */
    private int zzbg;
    private int zzbh;
    private int zzbi;
    private zzcw<String> zzbj = zzcr.zzbt();

    static {
      zzcr.zza(zzf.zzb.class, zzbk);
    }

    private zzb() {
    }

    // Dispatches the runtime's operations on this message type.
    @Override
    protected final Object zza(int methodId, Object arg, Object secondArg) {
      switch (zzg.zzbc[methodId - 1]) {
        case 1:
          return new zzf.zzb();
        case 2:
          return new zzf.zzb.zza();
        case 3:
          return zza(zzbk, "", new Object[]{"", "", "", ""});
        case 4:
          return zzbk;
        case 5:
          Object parser = zzf.zzb.zzbf;
          if (parser == null) {
            synchronized (zzf.zzb.class) {
              parser = zzf.zzb.zzbf;
              if (parser == null) {
                // Same lazily cached parser pattern as in zzf.zza, guarded by this class's own
                // lock.
                parser = new zzcr.zzb<>(zzbk);
                zzf.zzb.zzbf = (zzei) parser;
              }
            }
          }
          return parser;
        case 6:
          return (byte) 1;
        case 7:
          return null;
        default:
          throw new UnsupportedOperationException();
      }
    }

    public final boolean zzg() {
      return (this.zzbg & 1) == 1;
    }

    public final int zzh() {
      return this.zzbh;
    }

    public final boolean zzi() {
      return (this.zzbg & 2) == 2;
    }

    public final int zzj() {
      return this.zzbi;
    }

    public final List<String> zzk() {
      return this.zzbj;
    }

    public static final class zza extends zzcr.zza<zzf.zzb, zzf.zzb.zza> implements zzdz {
      private zza() {
        super(zzf.zzb.zzbk);
      }
    }
  }
}
