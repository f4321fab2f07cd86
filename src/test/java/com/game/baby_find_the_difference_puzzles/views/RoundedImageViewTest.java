/*
 * Renders a RoundedImageView holding a solid red 100x100 bitmap into an offscreen bitmap, then
 * checks that two opposite corners come out transparent while the centre and the middle of the top
 * edge stay red. NATIVE graphics mode makes Robolectric draw real pixels, so they can be read
 * back.
 */
package com.game.baby_find_the_difference_puzzles.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Job 16: the picture is drawn with rounded corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    @Test
    public void cornersStayClearWhileThePictureFillsTheRest() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        // FIT_XY stretches the picture over the whole view, so any transparent pixel comes from
        // the rounding and not from letterboxing.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(picture);
        // Measure and layout give the view its 100x100 bounds; without them it would draw into
        // zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves unpainted
        // reads as Color.TRANSPARENT.
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, out.getPixel(99, 99));
        assertEquals(Color.RED, out.getPixel(50, 50));
        // The top edge away from the corners stays red, which shows the clipping touches only the
        // corners.
        assertEquals(Color.RED, out.getPixel(50, 0));
    }
}
