// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

import java.awt.Rectangle;

/**
 * A widget placed in a view, with its bounds in view coordinates and its border.
 */
public final class VisualWidgetHandle {

    private final IJCWidget widget;
    private final Rectangle bounds;
    private final int borderSize;

    public VisualWidgetHandle(IJCWidget widget, Rectangle bounds, int borderSize) {
        this.widget = widget;
        this.bounds = bounds;
        this.borderSize = borderSize;
    }

    public IJCWidget getWidget() {
        return widget;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }
}
