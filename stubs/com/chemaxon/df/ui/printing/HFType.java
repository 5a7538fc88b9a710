// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

import java.util.ArrayList;
import java.util.List;

/**
 * The page header or the page footer.
 */
public enum HFType {

    HEADER("pageHeader"),
    FOOTER("pageFooter");

    private final String tagName;

    HFType(String tagName) {
        this.tagName = tagName;
    }

    /**
     * The JRXML element of this band.
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Its sections: left, centre and right.
     */
    public List<HFSection> getSections() {
        List<HFSection> sections = new ArrayList<>();
        for (HFSection section : HFSection.values()) {
            if (section.getType() == this) {
                sections.add(section);
            }
        }
        return sections;
    }
}
