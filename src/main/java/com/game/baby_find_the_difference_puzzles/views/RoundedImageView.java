/*
 * Image view that clips its drawing to a rectangle with rounded corners whose radius comes from
 * the thumbnail_radius dimension resource.
 */
package com.game.baby_find_the_difference_puzzles.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.game.baby_find_the_difference_puzzles.R;

@Keep
public class RoundedImageView extends AppCompatImageView {
    private Path path;
    private RectF rect;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip rectangle is built once, from the view size at the first draw.
        if (rect == null) {
            rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        }

        float roundRadius = getResources().getDimension(R.dimen.thumbnail_radius);
        // Clipping to the rounded path hides the image's corners outside the radius before the
        // parent class draws the image.
        path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.clipRect(rect);

        super.onDraw(canvas);
    }
}
