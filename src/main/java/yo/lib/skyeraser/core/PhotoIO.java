package yo.lib.skyeraser.core;

import android.content.Context;

import java.io.File;

/**
 * The photo file helper.
 */
public class PhotoIO {
    private final Context myContext;

    public PhotoIO(Context context) {
        this.myContext = context;
    }

    /**
     * The absolute path of the cache folder of a kind of photo; 3 is the landscape thumbnails.
     */
    public String getCacheDirPath(int kind) {
        return new File(this.myContext.getCacheDir(), "photo_" + kind).getAbsolutePath();
    }
}
