package hit.util;

import android.util.Log;

/**
 * Writes formatted messages to the Android log while DEBUGABLE is on.
 */
public class DebugLog {
    private static final String TAG = "HIT";
    public static boolean DEBUGABLE = true;

    public static void i(String format, Object... args) {
        if (DEBUGABLE) Log.i(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        if (DEBUGABLE) Log.e(TAG, format(format, args));
    }

    // A message given without arguments is written as it is, even when it holds a '%'.
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
