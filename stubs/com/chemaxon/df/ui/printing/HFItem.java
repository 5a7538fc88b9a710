// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

import java.util.ArrayList;
import java.util.List;

/**
 * One item shown in a header or footer section.
 */
public interface HFItem {

    /**
     * A JasperReports Java expression that gives the item's text as a String.
     */
    String getTextFieldExpression();

    /**
     * The items as text, their names joined with commas; an empty list gives "".
     */
    static String toMemento(List<HFItem> items) {
        StringBuilder memento = new StringBuilder();
        for (HFItem item : items) {
            if (memento.length() > 0) {
                memento.append(',');
            }
            memento.append(((HFFieldItem) item).name());
        }
        return memento.toString();
    }

    /**
     * The items that {@link #toMemento(List)} wrote.
     */
    static List<HFItem> fromMemento(String memento) {
        List<HFItem> items = new ArrayList<>();
        if (!memento.isEmpty()) {
            for (String name : memento.split(",")) {
                items.add(HFFieldItem.valueOf(name));
            }
        }
        return items;
    }
}
