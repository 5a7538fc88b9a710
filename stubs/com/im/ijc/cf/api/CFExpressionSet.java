// Stand-in for the host application's API (com.im.ijc.cf.api), written from its callers.
package com.im.ijc.cf.api;

/**
 * Conditional formatting: the first bin whose condition a value meets formats it.
 */
public final class CFExpressionSet {

    private static final CFFormatter NO_FORMATTING = new CFFormatter(null, null, null);

    private final CFBinSet binSet;

    public CFExpressionSet(CFBinSet binSet) {
        this.binSet = binSet;
    }

    public CFBinSet getBinSet() {
        return binSet;
    }

    /**
     * The formatter of the first bin whose condition holds for the value, else a formatter with
     * nothing set; never null.
     */
    public CFFormatter getFormattingForValue(Object value) {
        for (CFBin bin : binSet.getBins()) {
            if (bin.accepts(value)) {
                return bin.getFormatter();
            }
        }
        return NO_FORMATTING;
    }
}
