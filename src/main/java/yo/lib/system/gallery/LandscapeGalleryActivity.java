/*
 * Lists the files in the app's landscapes folder, wraps each as a gallery item, and shows them in
 * a two-column grid through the adapter.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The launcher: shows the photos of the app's files/landscapes folder, by file name, in a grid.
 */
public class LandscapeGalleryActivity extends Activity {
    static final int COLUMN_COUNT = 2;
    private LandscapeGalleryAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] photos = new File(getFilesDir(), "landscapes").listFiles();
        // listFiles gives null when the folder is missing or unreadable; an empty array then
        // yields an empty grid.
        photos = photos == null ? new File[0] : photos;
        // File.compareTo compares pathnames; all share one parent, so this orders by file name.
        Arrays.sort(photos);
        LandscapeGalleryItem[] items = new LandscapeGalleryItem[photos.length];
        for (int i = 0; i < photos.length; i++) {
            items[i] = new LandscapeGalleryItem(new LandscapeInfo(photos[i].getAbsolutePath(), photos[i].getName()));
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMN_COUNT);
        // Each column takes half the screen width, passed as both sizes: a 320 px screen gives
        // 160.
        int columnWidth = getResources().getDisplayMetrics().widthPixels / COLUMN_COUNT;
        this.myAdapter = new LandscapeGalleryAdapter(this, items, columnWidth, columnWidth);
        this.myAdapter.setPicasso(Picasso.with(this));
        grid.setAdapter(this.myAdapter);
        setContentView(grid);
    }

    @Override
    protected void onDestroy() {
        this.myAdapter.dispose();
        super.onDestroy();
    }
}
