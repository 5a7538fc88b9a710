// Stand-in for the host application's API (com.im.ijc.cf.difbridge.api), written from its callers.
package com.im.ijc.cf.difbridge.api;

import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFExpressionSet;

/**
 * Conditional formatting applied to the values of one field.
 */
public final class CFExpressionSetFieldBinding {

    private final String displayName;
    private final CFExpressionSet expressionSet;
    private final DFField field;

    public CFExpressionSetFieldBinding(String displayName, CFExpressionSet expressionSet, DFField field) {
        this.displayName = displayName;
        this.expressionSet = expressionSet;
        this.field = field;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CFExpressionSet getExpressionSet() {
        return expressionSet;
    }

    public DFField getField() {
        return field;
    }
}
