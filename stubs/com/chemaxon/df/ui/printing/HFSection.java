// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

/**
 * The left, centre and right sections of the page header and footer.
 */
public enum HFSection {

    HEADER_LEFT(HFType.HEADER, 0),
    HEADER_CENTER(HFType.HEADER, 1),
    HEADER_RIGHT(HFType.HEADER, 2),
    FOOTER_LEFT(HFType.FOOTER, 0),
    FOOTER_CENTER(HFType.FOOTER, 1),
    FOOTER_RIGHT(HFType.FOOTER, 2);

    private final HFType type;
    private final int alignInDoc;

    HFSection(HFType type, int alignInDoc) {
        this.type = type;
        this.alignInDoc = alignInDoc;
    }

    public HFType getType() {
        return type;
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public int getAlignInDoc() {
        return alignInDoc;
    }
}
