package yo.lib.skyeraser.d;

import android.util.Log;

/**
 * The log helper.
 */
public class e {
    // Formats only when args are given.
    public static void a(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
