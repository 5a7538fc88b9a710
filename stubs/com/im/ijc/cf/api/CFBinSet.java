// Stand-in for the host application's API (com.im.ijc.cf.api), written from its callers.
package com.im.ijc.cf.api;

import java.util.List;

/**
 * The bins of an expression set, in the order they are tested.
 */
public final class CFBinSet {

    private final List<CFBin> bins;

    public CFBinSet(List<CFBin> bins) {
        this.bins = List.copyOf(bins);
    }

    public List<CFBin> getBins() {
        return bins;
    }
}
