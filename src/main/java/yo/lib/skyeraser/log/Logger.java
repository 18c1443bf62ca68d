package yo.lib.skyeraser.log;

import android.util.Log;

/**
 * The log helper.
 */
public class Logger {
    // Formats only when args are given.
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
