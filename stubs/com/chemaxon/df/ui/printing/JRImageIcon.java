// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * An image of a header or footer section.
 */
public class JRImageIcon extends ImageIcon {

    /**
     * Loads the image file; its height is -1 when the file cannot be read.
     */
    public JRImageIcon(String filename) {
        super(filename);
    }

    public JRImageIcon(Image image) {
        super(image);
    }
}
