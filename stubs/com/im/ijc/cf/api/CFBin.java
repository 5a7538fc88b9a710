// Stand-in for the host application's API (com.im.ijc.cf.api), written from its callers.
package com.im.ijc.cf.api;

import com.google.common.base.Predicate;

/**
 * A named condition on a value, and the formatting of the values that meet it.
 */
public final class CFBin {

    private final String displayName;
    private final Predicate<Object> condition;
    private final CFFormatter formatter;

    public CFBin(String displayName, Predicate<Object> condition, CFFormatter formatter) {
        this.displayName = displayName;
        this.condition = condition;
        this.formatter = formatter;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CFFormatter getFormatter() {
        return formatter;
    }

    boolean accepts(Object value) {
        return condition.apply(value);
    }
}
