// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

/**
 * The items a header or footer section can show. A text item reads the String report parameter
 * named after its constant; the page number reads the JasperReports page counter; the logos are
 * images.
 */
public enum HFFieldItem implements HFItem {

    VIEW_NAME("View name"),
    PAGE_NUMBER("Page number"),
    DATATREE_NAME("Data tree name"),
    USER_NAME("User name"),
    IJC_VERSION("Version"),
    IJC_BUILD("Build"),
    LOGO_CUSTOM("Custom logo"),
    CHEMAXON_LOGO("Logo");

    private final String displayName;

    HFFieldItem(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getTextFieldExpression() {
        if (this == PAGE_NUMBER) {
            return "String.valueOf($V{PAGE_NUMBER})";
        }
        return "($P{" + name() + "} == null ? \"\" : $P{" + name() + "})";
    }

    boolean isImage() {
        return this == LOGO_CUSTOM || this == CHEMAXON_LOGO;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
