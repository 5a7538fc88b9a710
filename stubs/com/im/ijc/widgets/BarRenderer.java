// Stand-in for a renderer of the host application's widgets, written from the print module's callers.
package com.im.ijc.widgets;

import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a number as a bar, as long against the area as the number against the maximum, with the
 * number on it.
 */
public final class BarRenderer implements IJCWidgetPrintRenderer {

    private final double maximum;

    public BarRenderer(double maximum) {
        this.maximum = maximum;
    }

    @Override
    public void render(Graphics2D g2d, Rectangle2D area, Object value) {
        if (!(value instanceof Number)) {
            return;
        }
        double share = Math.min(1d, ((Number) value).doubleValue() / maximum);
        g2d.setColor(new Color(150, 190, 230));
        g2d.fill(new Rectangle2D.Double(area.getX(), area.getY() + 2, area.getWidth() * share, area.getHeight() - 4));
        g2d.setColor(Color.BLACK);
        g2d.drawString(value.toString(), (float) area.getX() + 2, (float) (area.getMaxY() - 4));
    }
}
