/*
 * Runs LandscapeGalleryActivity under Robolectric on PNG photos written into the landscapes
 * folder, then checks the grid's cells and the adapter. Thumbnail tasks run on AsyncTask's serial
 * executor and Picasso on its own threads, so tests wait for that work and then idle the main
 * looper so results reach the views. Tests cover cell sizes, placeholders, thumbnail building and
 * rebuilding, unreadable photos, selection, the current landscape, swapping items and disposal.
 */
package yo.lib.system.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import yo.lib.R;
import yo.lib.stage.landscape.LandscapeInfo;

@RunWith(RobolectricTestRunner.class)
public class LandscapeGalleryAdapterTest {
    // The screen is 320 px wide at density 1, the stroke 3 dp: cells of 160 x 113, pictures of 154 x 107.
    private ActivityController<LandscapeGalleryActivity> controller;
    private GridView grid;
    private LandscapeGalleryAdapter adapter;

    /**
     * Writes a 40 x 30 solid-colour PNG into files/landscapes, creating the folder; calling it
     * again with the same name overwrites the photo.
     */
    private static File photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscapes/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Where a thumbnail task puts a photo's thumbnail: the cache photo_3 folder, as
     * PhotoIO.getCacheDirPath(3) builds it, plus the .thumb_new suffix.
     */
    private static File thumb(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_3/" + name + ".thumb_new");
    }

    /**
     * Photos are written before setup because onCreate lists the folder only then.
     */
    private void start(String... names) throws Exception {
        for (String name : names) {
            photo(name, Color.RED);
        }
        controller = Robolectric.buildActivity(LandscapeGalleryActivity.class).setup();
        // setContentView placed the grid as the content frame's first child.
        grid = (GridView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        adapter = (LandscapeGalleryAdapter) grid.getAdapter();
    }

    private View cell(int position, int id) {
        // Idles the main looper first so posted layout passes and delivered results show before a
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position).findViewById(id);
    }

    private boolean showsPlaceholder(int position) {
        ImageView picture = (ImageView) cell(position, R.id.picture);
        // Compares the resource the shown drawable was made from with the placeholder's.
        return shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.landscape_thumb_placeholder;
    }

    /** Waits until the tasks started so far have finished, then hands their results over. */
    private static void finishTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs jobs one at a time in submit order, so this countdown fires
        // only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling then runs the pending onPostExecute calls on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until Picasso shows a thumbnail at the picture's size; its pixels are blank here. */
    private Bitmap shownThumbnail() throws Exception {
        // Polls for up to 10 s, advancing the looper clock 100 ms per turn, until cell 0 stops
        // showing the placeholder.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!showsPlaceholder(0)) {
                Bitmap shown = ((BitmapDrawable) ((ImageView) cell(0, R.id.picture)).getDrawable()).getBitmap();
                // 154 x 107 is the 160 x 113 cell less 3 px on each side.
                assertEquals(154, shown.getWidth());
                assertEquals(107, shown.getHeight());
                return shown;
            }
        }
        throw new AssertionError("no thumbnail shown");
    }

    @Test
    public void showsOneCellALandscape() throws Exception {
        start("a.png", "b.png");
        assertEquals(2, grid.getChildCount());
        assertEquals(113, grid.getChildAt(1).getLayoutParams().height);
        assertEquals(154, cell(1, R.id.picture).getLayoutParams().width);
        assertEquals("b.png", ((TextView) cell(1, R.id.gallery_picture_text)).getText().toString());
        assertTrue(showsPlaceholder(1));
    }

    @Test
    public void buildsAndShowsThumbnail() throws Exception {
        start("a.png");
        shownThumbnail();
        Bitmap built = BitmapFactory.decodeFile(thumb("a.png").getPath());
        // The stored thumbnail has the cell size, while the view shows it at picture size.
        assertEquals(160, built.getWidth());
        assertEquals(113, built.getHeight());
        assertTrue(adapter.getThumbs().contains(thumb("a.png").getAbsolutePath()));
    }

    @Test
    public void unreadablePhotoKeepsPlaceholderAndStartsNoSecondTask() throws Exception {
        // With invalid data refused, decodeFile returns null for the one-byte file written below
        // over the PNG.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(photo("a.png", Color.RED))) {
            out.write(1);
        }
        start();
        finishTasks();
        assertTrue(showsPlaceholder(0));
        // A valid photo now exists, yet refreshing the grid must not start a second task, so no
        // thumbnail file appears.
        photo("a.png", Color.GREEN);
        adapter.notifyDataSetChanged();
        assertTrue(showsPlaceholder(0));
        finishTasks();
        assertFalse(thumb("a.png").exists());
    }

    @Test
    public void selectsManyAndClears() throws Exception {
        start("a.png", "b.png");
        adapter.setSelectedPosition(1, true);
        // Position 2 is past the two items; the count of 1 shows it is ignored.
        adapter.setSelectedPosition(2, true);
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getSelectedCount());
        assertArrayEquals(new Object[]{adapter.getItem(1)}, adapter.getSelectedItems().toArray());
        assertEquals(View.VISIBLE, cell(1, R.id.tint).getVisibility());
        assertEquals(View.INVISIBLE, cell(0, R.id.tint).getVisibility());
        // No notifyDataSetChanged follows, so the test expects clearSelection to refresh the cells
        // itself.
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
        assertEquals(View.INVISIBLE, cell(1, R.id.tint).getVisibility());
    }

    @Test
    public void marksCurrentLandscape() throws Exception {
        start("a.png", "b.png");
        adapter.setCurrentLandscapeIndex(1);
        adapter.notifyDataSetChanged();
        assertTrue(cell(1, R.id.selector).isSelected());
        assertFalse(cell(0, R.id.selector).isSelected());
    }

    @Test
    public void resetItemRebuildsThumbnailFromCurrentPhoto() throws Exception {
        start("a.png");
        Bitmap old = shownThumbnail();
        // Overwrites the photo in blue so only a rebuilt thumbnail can differ from the old one.
        photo("a.png", Color.BLUE);
        adapter.resetItem(adapter.getItem(0).getLandscapeInfo());
        assertNotSame(old, shownThumbnail());
        // JPEG keeps the colour only nearly.
        assertEquals(255, Color.blue(BitmapFactory.decodeFile(thumb("a.png").getPath()).getPixel(5, 5)), 8);
    }

    @Test
    public void setItemsShowsNewLandscapes() throws Exception {
        start("a.png", "b.png");
        // The text shows the info's name c rather than its path.
        adapter.setItems(new LandscapeGalleryItem[]{new LandscapeGalleryItem(new LandscapeInfo("c.png", "c"))});
        assertEquals("c", ((TextView) cell(0, R.id.gallery_picture_text)).getText().toString());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void disposedAdapterIgnoresFinishedTasks() throws Exception {
        start();
        // Destroying the activity calls dispose on the adapter before items are set.
        controller.pause().stop().destroy();
        adapter.setItems(new LandscapeGalleryItem[]{new LandscapeGalleryItem(new LandscapeInfo(photo("c.png", Color.RED).getPath(), "c"))});
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // A fresh view for the new item starts a thumbnail task; it still writes its file, but the
        // disposed adapter must report no data change.
        adapter.getView(0, null, grid);
        finishTasks();
        assertTrue(thumb("c.png").exists());
        assertEquals(0, changes[0]);
    }
}
