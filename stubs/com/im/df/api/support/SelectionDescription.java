// Stand-in for the host application's API (com.im.df.api.support), written from its callers.
package com.im.df.api.support;

import java.util.BitSet;

/**
 * The selected row indexes of a view; they may have gaps.
 */
public final class SelectionDescription {

    private final BitSet indexes = new BitSet();

    public SelectionDescription(int... selectedIndexes) {
        for (int i : selectedIndexes) {
            indexes.set(i);
        }
    }

    public boolean isEmpty() {
        return indexes.isEmpty();
    }

    /**
     * -1 when nothing is selected.
     */
    public int getMinSelectionIndex() {
        return indexes.nextSetBit(0);
    }

    /**
     * -1 when nothing is selected.
     */
    public int getMaxSelectionIndex() {
        return indexes.length() - 1;
    }

    public boolean isSelectedIndex(int index) {
        return indexes.get(index);
    }
}
