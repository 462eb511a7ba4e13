package com.jalvelix.infinity.lean.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.b.a.e;

public final class CircleCropTransformation extends com.bumptech.glide.load.resource.bitmap.d {

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap a(e pool, Bitmap source, int width, int height) {
        // A missing source gives a missing result.
        if (source == null) return null;

        // Takes the centred square on the shorter side: a 300x200 source gives size 200, x 50, y
        // 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // A null from the pool falls back to a newly created ARGB_8888 bitmap.
        Bitmap result = pool.a(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // For size 200 the circle has centre and radius 100; outside it the result stays as the
        // pool or new bitmap left it.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public final String a() {
        // Every instance returns the same string.
        return getClass().getName();
    }
}
