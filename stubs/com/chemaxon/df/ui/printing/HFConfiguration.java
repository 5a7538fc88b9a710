// Stand-in for the host application's API (com.chemaxon.df.ui.printing), written from its callers.
package com.chemaxon.df.ui.printing;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The items of each header and footer section, and the heights they need on the page.
 */
public final class HFConfiguration {

    private static final int TEXT_HEIGHT = 14;
    private static final int IMAGE_HEIGHT = 30;

    private final Map<HFSection, List<HFItem>> items = new EnumMap<>(HFSection.class);

    private HFConfiguration() {
        for (HFSection section : HFSection.values()) {
            items.put(section, Collections.<HFItem>emptyList());
        }
    }

    /**
     * A copy of the given configuration.
     */
    public HFConfiguration(HFConfiguration other) {
        items.putAll(other.items);
    }

    /**
     * The view name at the left of the header, the user name at its right, and the page number in
     * the centre of the footer.
     */
    public static HFConfiguration createDefault() {
        HFConfiguration config = new HFConfiguration();
        config.setConfig(HFSection.HEADER_LEFT, Collections.<HFItem>singletonList(HFFieldItem.VIEW_NAME));
        config.setConfig(HFSection.HEADER_RIGHT, Collections.<HFItem>singletonList(HFFieldItem.USER_NAME));
        config.setConfig(HFSection.FOOTER_CENTER, Collections.<HFItem>singletonList(HFFieldItem.PAGE_NUMBER));
        return config;
    }

    public void setConfig(HFSection section, List<HFItem> sectionItems) {
        items.put(section, List.copyOf(sectionItems));
    }

    public List<HFItem> getItems(HFSection section) {
        return items.get(section);
    }

    public boolean isEmpty(HFSection section) {
        return items.get(section).isEmpty();
    }

    public boolean containsImage(HFSection section) {
        for (HFItem item : items.get(section)) {
            if (((HFFieldItem) item).isImage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The section's height in page points: 0 when empty, taller when it holds an image.
     */
    public int getHeight(HFSection section) {
        if (isEmpty(section)) {
            return 0;
        }
        return containsImage(section) ? IMAGE_HEIGHT : TEXT_HEIGHT;
    }

    /**
     * The height of its tallest section; 0 when all its sections are empty.
     */
    public int getHeight(HFType type) {
        int height = 0;
        for (HFSection section : type.getSections()) {
            height = Math.max(height, getHeight(section));
        }
        return height;
    }
}
