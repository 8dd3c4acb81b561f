/*
 * Per-flake state lives in four parallel arrays indexed by flake number. onSizeChanged scatters
 * the flakes once the view has a size. Each onDraw paints every flake, moves it down, recycles any
 * that left the bottom, and then asks for the next frame.
 */
package com.daldaza.hotgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Falling snow drawn over the splash image. Each flake's position, size and speed come from
 * MyRandomGenerator; the view redraws itself every frame while it is shown.
 */
public class SnowView extends View {
    /**
     * Length of all four arrays below, so changing it resizes them together.
     */
    private static final int FLAKES = 60;
    private final MyRandomGenerator random = new MyRandomGenerator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Parallel arrays: index i of x, y, radius and speed all describe the same flake.
     */
    private final float[] x = new float[FLAKES];
    private final float[] y = new float[FLAKES];
    private final float[] radius = new float[FLAKES];
    private final float[] speed = new float[FLAKES];

    public SnowView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < FLAKES; i++) {
            // Each starting height is drawn with the new height h as its argument. Inside place,
            // getWidth() already returns the new width at this point.
            place(i, random.getRandom((float) h));
        }
    }

    /**
     * Resets flake i at height top with a fresh x, radius and speed. It serves both the first
     * layout and a flake that has left the bottom.
     */
    private void place(int i, float top) {
        x[i] = random.getRandom((float) getWidth());
        y[i] = top;
        radius[i] = random.getRandom(2f, 6f);
        speed[i] = random.getRandom(1f, 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < FLAKES; i++) {
            canvas.drawCircle(x[i], y[i], radius[i], paint);
            // The flake moves after it is drawn, so each frame shows the position reached in the
            // frame before.
            y[i] += speed[i];
            // A flake is recycled only once its top edge is below the view: with radius 4 and
            // height 800, y must exceed 804. It is then placed at -radius and enters from above.
            if (y[i] - radius[i] > getHeight()) {
                place(i, -radius[i]);
            }
        }
        // The next frame is requested only while the view is shown, so a hidden view stops
        // animating.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
