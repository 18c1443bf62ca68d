package yo.lib;

/**
 * The app's resources under the names the gallery code uses, with the values of {@link R}.
 */
public final class a_2 {
    public static final class c_2 {
        public static final int gallery_item_selection_stroke_width = R.dimen.gallery_item_selection_stroke_width;
    }

    public static final class d {
        public static final int landscape_thumb_placeholder = R.drawable.landscape_thumb_placeholder;
    }

    public static final class e {
        public static final int picture = R.id.picture;
        public static final int gallery_picture_text = R.id.gallery_picture_text;
        public static final int selector = R.id.selector;
        public static final int tint = R.id.tint;
    }

    public static final class f {
        public static final int gallery_item = R.layout.gallery_item;
    }
}
