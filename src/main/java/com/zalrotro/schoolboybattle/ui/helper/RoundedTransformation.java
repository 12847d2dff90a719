package com.zalrotro.schoolboybattle.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of an image, for avatars. The radius is a share of the shorter side.
 */
public class RoundedTransformation implements Transformation {

    /**
     * Radius of half the shorter side: a square avatar becomes a circle.
     */
    public static final RoundedTransformation big = new RoundedTransformation(0.5f);

    private final float radiusShare;

    private RoundedTransformation(float radiusShare) {
        this.radiusShare = radiusShare;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(width, height) * radiusShare;
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso wants the source recycled whenever a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded" + radiusShare;
    }
}
