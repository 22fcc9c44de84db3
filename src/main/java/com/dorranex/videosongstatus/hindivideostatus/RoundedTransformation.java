/*
 * A Picasso transformation that draws the source bitmap into a new bitmap of the same size, shaped
 * as a rounded rectangle. The rectangle is inset by margin on every side and uses radius for its
 * corners, and the area outside it stays transparent. The source is recycled once it has been
 * copied.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int margin;
    private final int radius;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public String key() {
        // Picasso uses this key when caching, and every instance returns the same key whatever its
        // radius and margin.
        return "rounded";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 100x80 source with margin 4 is drawn into the rectangle from (4,4) to
        // (96,76).
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        (new Canvas(output)).drawRoundRect(new RectF(this.margin, this.margin, source.getWidth() - this.margin, source.getHeight() - this.margin), this.radius, this.radius, paint);
        if (source != output) {
            source.recycle();
        }

        return output;
    }
}
