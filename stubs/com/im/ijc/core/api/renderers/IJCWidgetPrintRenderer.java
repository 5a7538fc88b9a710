// Stand-in for the host application's API (com.im.ijc.core.api.renderers), written from its callers.
package com.im.ijc.core.api.renderers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * How a widget draws a value into a printed area.
 */
public interface IJCWidgetPrintRenderer {

    void render(Graphics2D g2d, Rectangle2D area, Object value);
}
