// Stand-in for the host application's API (com.im.ijc.cf.api), written from its callers.
package com.im.ijc.cf.api;

import java.awt.Color;
import java.awt.Font;

/**
 * The formatting of a value: each part may be null, meaning not set.
 */
public final class CFFormatter {

    private final Color background;
    private final Color foreground;
    private final Font font;

    public CFFormatter(Color background, Color foreground, Font font) {
        this.background = background;
        this.foreground = foreground;
        this.font = font;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Font getFont() {
        return font;
    }
}
