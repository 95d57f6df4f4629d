package com.google.android.gms.vision;

import android.support.annotation.Keep;
import android.util.Log;

/**
 * Logging facility for the Vision library. All messages are logged under the tag "Vision".
 */
@Keep
public class L {

  /** Messages at INFO level and above are logged. */
  public static boolean isLoggable(int level) {
    return 4 <= level;
  }

  /** Log.e method. */
  public static int zza(String format, Object... args) {
    if (isLoggable(Log.ERROR)) {
      return Log.e("Vision", String.format(format, args));
    }
    return 0;
  }
}
