/*
 * Draws the line from (8, 2) to (4, 14) with radius 1 into a 20x20 bitmap that starts fully
 * transparent. The line is steep and its x goes down while y goes up. The test then checks each
 * row: the expected pixel is black, pixels at a distance on either side are untouched, and nothing
 * is drawn past the end point.
 */
package com.zalnevex.android.paint.extra;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BresenhamLineTest {
    @Test
    public void steepBackwardLineCoversEveryPointAndNothingBeside() {
        Path path = new Path();
        new BresenhamLine().draw(8, 2, 4, 14, path, 1);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // With antialiasing off, each pixel is either fully black or untouched, so exact
        // comparisons hold.
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        new Canvas(bitmap).drawPath(path, paint);

        // x = 8 - (y - 2) / 3 along the line; a circle of radius 1 at (x, y) fills pixel (x, y).
        for (int y = 2; y <= 14; y++) {
            // For example, y = 5 gives 8 - 1 = 7, and y = 3 gives round(7.67) = 8. The walk also
            // visits (8, 3).
            int x = Math.round(8 - (y - 2) / 3f);
            assertEquals("on the line at y=" + y, Color.BLACK, bitmap.getPixel(x, y));
            // A fresh ARGB_8888 bitmap reads as 0 where nothing was drawn. These checks leave room
            // for the circles in neighbouring rows.
            assertEquals("right of the line at y=" + y, 0, bitmap.getPixel(x + 2, y));
            assertEquals("left of the line at y=" + y, 0, bitmap.getPixel(x - 3, y));
        }
        // Row 15 lies below the end point (4, 14), so the walk must stop there.
        assertEquals("past the end", 0, bitmap.getPixel(4, 15));
    }
}
