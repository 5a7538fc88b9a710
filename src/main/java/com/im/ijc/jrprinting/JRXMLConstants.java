/*
 * Translates Swing alignment constants into the alignment words used in JRXML. It keeps one table
 * for vertical and one for horizontal alignment, both filled once when the class loads and only
 * read afterwards.
 */
package com.im.ijc.jrprinting;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

public class JRXMLConstants {

    public static final String VERTICAL_ALIGNMENT_TOP = "Top";
    public static final String VERTICAL_ALIGNMENT_MIDDLE = "Middle";
    public static final String VERTICAL_ALIGNMENT_BOTTOM = "Bottom";

    public static final String HORIZONTAL_ALIGNMENT_LEFT = "Left";
    public static final String HORIZONTAL_ALIGNMENT_RIGHT = "Right";
    public static final String HORIZONTAL_ALIGNMENT_CENTER = "Center";

    private static final Map<Integer, String> VERTICAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS = new HashMap<Integer, String>();
    private static final Map<Integer, String> HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS = new HashMap<Integer, String>();

    static {
        // SwingConstants.CENTER is a single value shared by both axes, so it maps to Middle here
        // and to Center in the horizontal table.
        VERTICAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.BOTTOM, VERTICAL_ALIGNMENT_BOTTOM);
        VERTICAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.CENTER, VERTICAL_ALIGNMENT_MIDDLE);
        VERTICAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.TOP, VERTICAL_ALIGNMENT_TOP);

        HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.LEFT, HORIZONTAL_ALIGNMENT_LEFT);
        HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.RIGHT, HORIZONTAL_ALIGNMENT_RIGHT);
        HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.CENTER, HORIZONTAL_ALIGNMENT_CENTER);
        // LEADING and TRAILING both map to Center rather than to Left or Right, so text direction
        // plays no part in the result.
        HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.LEADING, HORIZONTAL_ALIGNMENT_CENTER);
        HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.put(SwingConstants.TRAILING, HORIZONTAL_ALIGNMENT_CENTER);
    }

    /**
     * A constant missing from the table throws IllegalArgumentException; for example,
     * SwingConstants.LEFT passed here throws, because LEFT is only a horizontal key.
     */
    public static String getJRXMLVerticalAlignmentFromSwingConstant(int swingConstant) {
        String value = VERTICAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.get(swingConstant);
        if (value == null) {
            throw new IllegalArgumentException("Value for key not found VERTICAL_ALIGMENT_SWING_TO_JRXML_CONSTANTS:" + swingConstant);
        }
        return value;
    }

    /**
     * Works like the vertical lookup on the horizontal table, so TOP or BOTTOM passed here throw.
     */
    public static String getJRXMLHorizontalAlignmentFromSwingConstant(int swingConstant) {
        String value = HORIZONTAL_ALIGNMENT_SWING_TO_JRXML_CONSTANTS.get(swingConstant);
        if (value == null) {
            throw new IllegalArgumentException("Value for key not found HORIZONTAL_ALIGMENT_SWING_TO_JRXML_CONSTANTS:" + swingConstant);
        }
        return value;
    }

}
