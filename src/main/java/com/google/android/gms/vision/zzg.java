/*
 * Sized to the count of zzcr.zzd values, this table turns each 1-based id into a case number from
 * 1 to 7. Any slot that is never filled stays 0 and reaches the default branch of those switches.
 */
package com.google.android.gms.vision;

import com.google.android.gms.internal.vision.zzcr;

// Maps the runtime's method ids to the switch cases used by the messages in zzf.
final class zzg {
  static final int[] zzbc = new int[zzcr.zzd.values$50KLMJ33DTMIUPRFDTJMOP9FE1P6UT3FC9QMCBQ7CLN6ASJ1EHIM8JB5EDPM2PR59HKN8P949LIN8Q3FCHA6UIBEEPNMMP9R0().length];

  static {
    try {
      // Each assignment is guarded on its own, so a missing zzcr.zzd field skips only its entry
      // and leaves that slot 0 instead of failing class initialization.
      zzbc[zzcr.zzd.zzlb - 1] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzlc - 1] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzla - 1] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzld - 1] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzle - 1] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzky - 1] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      zzbc[zzcr.zzd.zzkz - 1] = 7;
    } catch (NoSuchFieldError e) {
    }
  }
}
