package yo.lib.skyeraser.core;

import android.content.Context;

import java.io.File;

/**
 * The photo file helper.
 */
public class f {
    private final Context myContext;

    public f(Context context) {
        this.myContext = context;
    }

    /**
     * The absolute path of the cache folder of a kind of photo; 3 is the landscape thumbnails.
     */
    public String a(int kind) {
        return new File(this.myContext.getCacheDir(), "photo_" + kind).getAbsolutePath();
    }
}
