// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

import java.util.EnumMap;
import java.util.Map;

/**
 * The values of the header and footer items for one print.
 */
public final class HFEnvironment {

    private final Map<HFFieldItem, String> values = new EnumMap<>(HFFieldItem.class);

    public void putValue(HFFieldItem item, String value) {
        values.put(item, value);
    }

    /**
     * Null when no value was put.
     */
    public String getValue(HFFieldItem item) {
        return values.get(item);
    }
}
