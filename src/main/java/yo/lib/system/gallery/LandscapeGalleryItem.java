/*
 * Wraps one LandscapeInfo as a gallery grid entry; the info is fixed at construction and only
 * read.
 */
package yo.lib.system.gallery;

import yo.lib.stage.landscape.LandscapeInfo;

class LandscapeGalleryItem {
    private final LandscapeInfo myLandscapeInfo;

    LandscapeGalleryItem(LandscapeInfo landscapeInfo) {
        this.myLandscapeInfo = landscapeInfo;
    }

    public LandscapeInfo getLandscapeInfo() {
        return this.myLandscapeInfo;
    }
}
