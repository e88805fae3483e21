/*
 * Stand-in for the Nokia UI API type com.nokia.mid.ui.DirectGraphics, a device API that no
 * registry serves. Only fillPolygon is called: it fills with a packed ARGB colour, keeping the
 * alpha, by drawing each scan line of the polygon, cut to the clip, with Graphics.drawRGB, so the
 * colour of the Graphics is left alone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Even-odd fill, sampling each row at its centre. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        if (nPoints < 3) {
            return;
        }
        int clipLeft = graphics.getClipX();
        int clipRight = clipLeft + graphics.getClipWidth();
        minY = Math.max(minY, graphics.getClipY());
        maxY = Math.min(maxY, graphics.getClipY() + graphics.getClipHeight());
        int[] crossings = new int[nPoints];
        int[] row = new int[0];
        for (int y = minY; y < maxY; y++) {
            int count = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int y1 = yPoints[yOffset + i];
                int y2 = yPoints[yOffset + j];
                int x1 = xPoints[xOffset + i];
                int x2 = xPoints[xOffset + j];
                if ((y1 <= y && y2 > y) || (y2 <= y && y1 > y)) {
                    crossings[count++] = x1 + (2 * (y - y1) + 1) * (x2 - x1) / (2 * (y2 - y1));
                }
            }
            sort(crossings, count);
            for (int k = 0; k + 1 < count; k += 2) {
                int left = Math.max(crossings[k], clipLeft);
                int width = Math.min(crossings[k + 1], clipRight) - left;
                if (width <= 0) {
                    continue;
                }
                if (row.length < width) {
                    row = new int[width];
                    for (int n = 0; n < width; n++) {
                        row[n] = argbColor;
                    }
                }
                graphics.drawRGB(row, 0, width, left, y, width, 1, true);
            }
        }
    }

    private static void sort(int[] values, int count) {
        for (int i = 1; i < count; i++) {
            int v = values[i];
            int j = i - 1;
            while (j >= 0 && values[j] > v) {
                values[j + 1] = values[j];
                j--;
            }
            values[j + 1] = v;
        }
    }
}
