/*
 * Draws a 3-pixel bar at the right edge of the canvas it was built for, from total and position.
 */
package beltatix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Canvas {
    public int total;
    public int position;
    private int areaHeight;
    private int barX;

    public ScrollBar(Canvas canvas, int i, int j, int k) {
        barX = canvas.getWidth() - 3;
        areaHeight = canvas.getHeight();
    }

    public final void paint(Graphics g) {
        if (total == 0) {
            return;
        }
        // For height 320 and 64 rows, the bar is 5 high, and position 10 places it at 50. The bar
        // is at least 2 high and is clamped to stay on screen.
        int barHeight = areaHeight / total;
        if (barHeight < 2) {
            barHeight = 2;
        }
        int barPos = (areaHeight * position) / total;
        if (barPos > areaHeight - barHeight) {
            barPos = areaHeight - barHeight;
        }
        g.fillRect(barX, barPos, 3, barHeight);
    }
}
