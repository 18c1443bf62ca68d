/*
 * Backs a grid of landscape thumbnails that supports multi-selection and highlights one current
 * landscape. getView fills each cell and calls lazyImageLoad. That method either draws a thumbnail
 * file already produced, via Picasso, or starts one LandscapeThumbLoadTask per landscape path.
 * When a task reports its file, the path is recorded as loaded and the adapter notifies, so the
 * next bind draws it. resetItem clears that state for one landscape so a new thumbnail is
 * produced. setPicasso must be called before resetItem or any cached draw, since both use the
 * Picasso instance unchecked.
 */
package yo.lib.system.gallery;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yo.lib.R;
import yo.lib.radar.utils.LayoutUtils;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.log.Logger;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.ui.RoundedTransformation;

class LandscapeGalleryAdapter extends BaseAdapter {
    private static final String LOG_TAG = "LandscapeGalleryAdapter";
    private LandscapeGalleryItem[] myItems;
    private final PhotoIO myPhotoIO;
    private LayoutInflater myInflater;
    private int myImageWidth;
    private int myImageHeight;
    /**
     * Selection flags keyed by grid position, not by item; positions never set read as false.
     */
    private SparseBooleanArray mySelectedItems = new SparseBooleanArray();
    private final int myColumnWidth;
    private final int myColumnHeight;
    private int myCurrentLandscapeIndex;
    /**
     * Load tasks keyed by landscape path. Entries stay after a task finishes, so each path starts
     * at most one task until resetItem removes it.
     */
    private Map<String, LandscapeThumbLoadTask> myTaskMap = new ConcurrentHashMap<>();
    /**
     * Absolute paths of thumbnail files that tasks reported ready; membership here decides between
     * a Picasso draw and a new task.
     */
    private List<String> myLoadedThumbs = new ArrayList<>();
    private Picasso myPicasso;
    private final Transformation myTransformation;
    private final int myMargin;
    private final int myRadius;
    /**
     * Every thumbnail path requested so far, without duplicates, returned by getThumbs.
     */
    private final ArrayList<String> myThumbList;
    private boolean myIsDisposed;

    public LandscapeGalleryAdapter(Context context, LandscapeGalleryItem[] items, int columnWidth, int imageWidth) {
        this.myPhotoIO = new PhotoIO(context);
        this.myInflater = LayoutInflater.from(context);
        this.myItems = items;
        this.myRadius = LayoutUtils.convertDipToPixels(context, 5);
        this.myMargin = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_selection_stroke_width);
        this.myTransformation = new RoundedTransformation(this.myRadius, 0);
        this.myColumnWidth = columnWidth;
        // Cells use a 1.41 width-to-height ratio, e.g. columnWidth 300 gives 300 / 1.41 = 212.7,
        // truncated to 212.
        this.myColumnHeight = (int) (columnWidth / 1.41f);
        this.myImageWidth = imageWidth;
        this.myImageHeight = (int) (this.myImageWidth / 1.41f);
        this.myThumbList = new ArrayList<>(this.myItems.length);
        makeThumbDirs();
    }

    private void makeThumbDirs() {
        File thumbDir = new File(getThumDirCacheDir());
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
    }

    /**
     * Only positions inside the current item array are counted.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < this.myItems.length; i++) {
            if (this.mySelectedItems.get(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return this.myItems.length;
    }

    @Override
    public LandscapeGalleryItem getItem(int position) {
        return this.myItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        View v = convertView;
        if (v == null) {
            v = this.myInflater.inflate(R.layout.gallery_item, parent, false);
            // Sizing happens only on a fresh inflate; recycled views keep it. The picture shrinks
            // by the margin on each side so the selection stroke stays visible, e.g. 300x212 with
            // margin 4 gives 292x204.
            v.setLayoutParams(new AbsListView.LayoutParams(this.myColumnWidth, this.myColumnHeight));
            view = v.findViewById(R.id.picture);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = this.myColumnWidth - (this.myMargin * 2);
            lp.height = this.myColumnHeight - (this.myMargin * 2);
            view.setLayoutParams(lp);
        } else {
            view = v.findViewById(R.id.picture);
        }
        TextView textView = v.findViewById(R.id.gallery_picture_text);
        LandscapeInfo info = getItem(position).getLandscapeInfo();
        // The selector and tint states are set on every bind, so a recycled view never keeps
        // another position's highlight.
        v.findViewById(R.id.selector).setSelected(position == this.myCurrentLandscapeIndex);
        View tintView = v.findViewById(R.id.tint);
        if (this.mySelectedItems.get(position, false)) {
            tintView.setVisibility(View.VISIBLE);
        } else {
            tintView.setVisibility(View.INVISIBLE);
        }
        lazyImageLoad(view, info, this.myImageWidth, this.myImageHeight);
        textView.setText(info.getName());
        return v;
    }

    /**
     * The path must be built exactly as in lazyImageLoad. Dropping it from the loaded list and the
     * task map makes the next bind start a fresh task.
     */
    public void resetItem(LandscapeInfo info) {
        String thumbPath = new File(getThumDirCacheDir() + File.separator + new File(info.getPath()).getName() + ".thumb_new").getAbsolutePath();
        Logger.d(LOG_TAG, "resetItem: path=%s", thumbPath);
        this.myPicasso.invalidate("file://" + thumbPath);
        this.myLoadedThumbs.remove(thumbPath);
        this.myTaskMap.remove(info.getPath());
        notifyDataSetChanged();
    }

    public void lazyImageLoad(ImageView view, LandscapeInfo landscapeInfo, int width, int height) {
        String path = landscapeInfo.getPath();
        // Stores the size so later getView calls pass the same dimensions again.
        this.myImageWidth = width;
        this.myImageHeight = height;
        File thumbFile = new File(getThumDirCacheDir() + File.separator + new File(path).getName() + ".thumb_new");
        Logger.d(LOG_TAG, "lazyImageLoad: " + thumbFile.getAbsolutePath());
        String fullThumbPath = "file://" + thumbFile.getAbsolutePath();
        ViewGroup.LayoutParams imageParams = view.getLayoutParams();
        // The placeholder goes in first so a recycled view does not show the previous landscape
        // while its own thumbnail loads.
        view.setImageResource(R.drawable.landscape_thumb_placeholder);
        if (this.myThumbList.indexOf(thumbFile.getAbsolutePath()) == -1) {
            this.myThumbList.add(thumbFile.getAbsolutePath());
        }
        if (this.myLoadedThumbs.indexOf(thumbFile.getAbsolutePath()) != -1) {
            Logger.d(LOG_TAG, "lazyImageLoad: loading from cache: %s", fullThumbPath);
            // Picasso resizes to the ImageView's layout size, not to the width and height
            // arguments, then rounds the corners.
            this.myPicasso.load(fullThumbPath).placeholder(R.drawable.landscape_thumb_placeholder).error(R.drawable.landscape_thumb_placeholder).resize(imageParams.width, imageParams.height).transform(this.myTransformation).into(view);
            return;
        }
        Logger.d(LOG_TAG, "lazyImageLoad: NOT loaded yet");
        if (this.myTaskMap.get(path) == null) {
            Logger.d(LOG_TAG, "lazyImageLoad: initiating task ...");
            LandscapeThumbLoadTask task = new LandscapeThumbLoadTask();
            task.setLandscapeInfo(landscapeInfo);
            task.setThumbResultListener(new LandscapeThumbLoadTask.OnThumbResultListener() {
                @Override
                public void onThumbFileReady(File file) {
                    Logger.d(LOG_TAG, "onThumbFileReady: %s", file);
                    // After dispose, late results are dropped and the adapter is not notified.
                    if (LandscapeGalleryAdapter.this.myIsDisposed) {
                        return;
                    }
                    // A null file records nothing, but the task stays in the map, so that path is
                    // not retried until resetItem.
                    if (file != null) {
                        // A later cache hit needs this reported path to equal the thumbnail path
                        // computed above.
                        LandscapeGalleryAdapter.this.myLoadedThumbs.add(file.getAbsolutePath());
                        LandscapeGalleryAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            task.setThumbDir(getThumDirCacheDir());
            this.myTaskMap.put(path, task);
            // The task receives the landscape path and the requested size, all as strings.
            task.execute(path, String.valueOf(width), String.valueOf(height));
            return;
        }
        Logger.d(LOG_TAG, "lazyImageLoad: load task already exists. Skipping");
    }

    private String getThumDirCacheDir() {
        // Shared thumbnail cache directory; makeThumbDirs, resetItem and lazyImageLoad all resolve
        // paths under it.
        return this.myPhotoIO.getCacheDirPath(3);
    }

    public List<LandscapeGalleryItem> getSelectedItems() {
        List<LandscapeGalleryItem> result = new ArrayList<>();
        for (int i = 0; i < this.myItems.length; i++) {
            if (this.mySelectedItems.get(i, false)) {
                result.add(this.myItems[i]);
            }
        }
        return result;
    }

    public void setCurrentLandscapeIndex(int currentLandscapeIndex) {
        this.myCurrentLandscapeIndex = currentLandscapeIndex;
    }

    public void clearSelection() {
        this.mySelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return this.mySelectedItems.get(position, false);
    }

    /**
     * Does not notify, so the caller must refresh the views.
     */
    public void setSelectedPosition(int position, boolean isSelected) {
        this.mySelectedItems.put(position, isSelected);
    }

    public void setItems(LandscapeGalleryItem[] items) {
        this.myItems = items;
        notifyDataSetChanged();
    }

    public List<String> getThumbs() {
        return this.myThumbList;
    }

    public void setPicasso(Picasso picasso) {
        this.myPicasso = picasso;
    }

    public void dispose() {
        // Only sets the flag; running tasks continue, but their results are then ignored.
        this.myIsDisposed = true;
    }
}
