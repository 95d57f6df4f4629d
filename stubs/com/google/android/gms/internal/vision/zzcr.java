// Stand-in for the protobuf-lite runtime of Google's unserved vision library: the base of a generated message,
// with only the members the app's com.google.android.gms.vision.zzf and zzg use. Messages keep their default
// instances themselves and build new ones through their own zza(int, Object, Object) dispatch; bytes parse only
// when they are empty (a message with no field set), as this stand-in knows no field layout.
package com.google.android.gms.internal.vision;

import java.util.ArrayList;

public abstract class zzcr<M extends zzcr<M, B>, B extends zzcr.zza<M, B>> implements zzdz {

    protected abstract Object zza(int methodId, Object arg, Object secondArg);

    protected static <E> zzcw<E> zzbt() {
        return new ProtobufList<>();
    }

    protected static <T extends zzcr<?, ?>> void zza(Class<T> type, T defaultInstance) {
    }

    @SuppressWarnings("unchecked")
    protected static <T extends zzcr<T, ?>> T zzb(T defaultInstance, byte[] bytes) throws zzcx {
        if (bytes.length > 0) {
            throw new zzcx("Cannot parse " + bytes.length + " bytes: no field layout is known");
        }
        return (T) defaultInstance.zza(zzd.zzlb, null, null);
    }

    protected static Object zza(zzdz defaultInstance, String info, Object[] objects) {
        return new Object[]{defaultInstance, info, objects};
    }

    private static final class ProtobufList<E> extends ArrayList<E> implements zzcw<E> {
    }

    public abstract static class zza<M extends zzcr<M, B>, B extends zza<M, B>> {
        protected zza(M defaultInstance) {
        }
    }

    public static class zzb<T extends zzcr<T, ?>> implements zzei<T> {
        public zzb(T defaultInstance) {
        }
    }

    public static final class zzd {
        public static final int zzky = 1;
        public static final int zzkz = 2;
        public static final int zzla = 3;
        public static final int zzlb = 4;
        public static final int zzlc = 5;
        public static final int zzld = 6;
        public static final int zzle = 7;

        public static int[] values$50KLMJ33DTMIUPRFDTJMOP9FE1P6UT3FC9QMCBQ7CLN6ASJ1EHIM8JB5EDPM2PR59HKN8P949LIN8Q3FCHA6UIBEEPNMMP9R0() {
            return new int[]{zzky, zzkz, zzla, zzlb, zzlc, zzld, zzle};
        }
    }
}
