/*
 * Runs off the main thread to decode a photo, scale it and write it as a JPEG thumbnail; the
 * result file, or null on failure, reaches the listener back on the main thread. The setters must
 * be called before execute, since both the log line and onPostExecute read their fields.
 */
package yo.lib.system.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yo.lib.skyeraser.log.Logger;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Builds a landscape's thumbnail from the arguments path, width and height into the thumb dir,
 * over any older one, and hands it, or null, to the listener.
 */
class LandscapeThumbLoadTask extends AsyncTask<String, Void, File> {
    private static final String LOG_TAG = "LandscapeThumbLoadTask";
    private LandscapeInfo myLandscapeInfo;
    private OnThumbResultListener myListener;
    /**
     * If this folder is missing, opening the output fails with an IOException and the task yields
     * null.
     */
    private String myThumbDir;

    interface OnThumbResultListener {
        void onThumbFileReady(File file);
    }

    @Override
    protected File doInBackground(String... params) {
        Bitmap photo = BitmapFactory.decodeFile(params[0]);
        if (photo == null) {
            Logger.d(LOG_TAG, "can't read the photo of %s: %s", this.myLandscapeInfo.getName(), params[0]);
            return null;
        }
        // params[1] and params[2] are the width and height as decimal strings; a non-number throws
        // NumberFormatException.
        Bitmap thumb = Bitmap.createScaledBitmap(photo, Integer.parseInt(params[1]), Integer.parseInt(params[2]), true);
        // Names the thumbnail after the photo: a.png becomes a.png.thumb_new, replacing any
        // earlier file of that name.
        File file = new File(this.myThumbDir, new File(params[0]).getName() + ".thumb_new");
        try (FileOutputStream out = new FileOutputStream(file)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        this.myListener.onThumbFileReady(file);
    }

    public void setLandscapeInfo(LandscapeInfo landscapeInfo) {
        this.myLandscapeInfo = landscapeInfo;
    }

    public void setThumbResultListener(OnThumbResultListener listener) {
        this.myListener = listener;
    }

    public void setThumbDir(String thumbDir) {
        this.myThumbDir = thumbDir;
    }
}
