/*
 * Tells whether a field value is drawn with a named bin's formatting. It compares, with equals,
 * the formatting the expression set assigns to the value against the formatter of the first bin
 * whose display name equals binName.
 */
package com.im.ijc.jrprinting;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFExpressionSet;

public class CFStyleEvaluator {

    private final CFExpressionSet cfExpr;

    public CFStyleEvaluator(CFExpressionSet cfExpr) {
        this.cfExpr = cfExpr;
    }

    public Boolean isValueFormattedByBin(Object fieldValue, final String binName) {
        // Guava's Iterables.find without a default throws NoSuchElementException when no bin has
        // the given display name.
        return cfExpr.getFormattingForValue(fieldValue).equals(Iterables.find(cfExpr.getBinSet().getBins(),
                new Predicate<CFBin>() {

                    @Override
                    public boolean apply(CFBin input) {
                        return binName.equals(input.getDisplayName());
                    }
                }).getFormatter());
    }

}
