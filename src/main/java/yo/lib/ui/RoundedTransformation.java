package yo.lib.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a bitmap by the radius, inset by the margin on each side.
 */
public class RoundedTransformation implements Transformation {
    private final int myRadius;
    private final int myMargin;

    public RoundedTransformation(int radius, int margin) {
        this.myRadius = radius;
        this.myMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RectF rect = new RectF(this.myMargin, this.myMargin, source.getWidth() - this.myMargin, source.getHeight() - this.myMargin);
        new Canvas(output).drawRoundRect(rect, this.myRadius, this.myRadius, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + this.myRadius + ", margin=" + this.myMargin + ")";
    }
}
