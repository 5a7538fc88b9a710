// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

import java.awt.Rectangle;

public final class Widgets {

    private Widgets() {
    }

    /**
     * The widget's bounds in view coordinates.
     */
    public static Rectangle getWidgetScenePosition(VisualWidgetHandle widget) {
        return widget.getBounds();
    }
}
