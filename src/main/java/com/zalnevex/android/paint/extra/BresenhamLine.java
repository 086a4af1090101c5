package com.zalnevex.android.paint.extra;

import android.graphics.Path;

/**
 * Joins two touch points into a continuous brush stroke by Bresenham's line algorithm.
 */
public class BresenhamLine {
    /**
     * Walks the integer points of the line from (x0, y0) to (x1, y1), both ends included, and adds
     * to the path a circle of the given radius at each of them.
     */
    public void draw(int x0, int y0, int x1, int y1, Path path, int radius) {
        // dy is kept negative, so error = dx + dy weighs both axes against each other.
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int stepX = x0 < x1 ? 1 : -1, stepY = y0 < y1 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            path.addCircle(x0, y0, radius, Path.Direction.CCW);
            // The end test comes after the circle, so the last point is drawn too. Equal ends give
            // a single circle.
            if (x0 == x1 && y0 == y1) {
                return;
            }
            int doubled = 2 * error;
            // Both tests can pass in one pass through the loop, which makes a diagonal step.
            if (doubled >= dy) {
                error += dy;
                x0 += stepX;
            }
            if (doubled <= dx) {
                error += dx;
                y0 += stepY;
            }
        }
    }
}
