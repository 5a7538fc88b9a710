/*
 * Keeps the header/footer configuration, a custom image file name and the N-up layout in the
 * module's preferences. The header/footer configuration is also cached in a static field. Getters
 * fall back to fixed defaults when nothing is stored. Each setter writes straight to the
 * preferences, so values outlive the session.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFItem;
import com.chemaxon.df.ui.printing.HFSection;
import com.google.common.base.Preconditions;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

final class HFConfigManager {

    /**
     * NbPreferences.forModule gives the preferences node belonging to this module, shared by every
     * accessor below.
     */
    private static final Preferences PREFERENCES = NbPreferences.forModule(HFConfigManager.class);

    /**
     * Only the per-section header/footer keys carry this prefix; the custom image and N-up keys
     * are stored under their bare names.
     */
    private static final String PREFIX = "com.im.ijc.jrprinting.headerfooter.HFConfigManager.";
    private static final String CUSTOM_IMAGE_FILE = "customImageFile";

    private static final String NUP_ROWS = "NUPrintingPanel_Rows";

    private static final String NUP_COLS = "NUPrintingPanel_Cols";

    private static final String NUP_PRINT_ORDER = "NUPrintingPanel_PrintOrder";

    /**
     * Lazily filled cache; both synchronized methods read and write it under the class lock.
     */
    private static HFConfiguration currentConfig;

    private HFConfigManager() {
    }

    /**
     * On first call, starts from the default configuration and overlays each section for which a
     * memento string is stored under PREFIX plus the section name; sections with nothing stored
     * keep their defaults. Later calls return the same cached object, so changes made to it are
     * not persisted until setCurrentConfiguration is called.
     */
    static synchronized HFConfiguration getCurrentConfiguration() {
        if (currentConfig == null) {
            currentConfig = HFConfiguration.createDefault();
            for (HFSection section : HFSection.values()) {
                String memento = PREFERENCES.get(PREFIX + section.name(), null);
                if (memento != null) {
                    currentConfig.setConfig(section, HFItem.fromMemento(memento));
                }
            }
        }
        return currentConfig;
    }

    /**
     * A null config throws NullPointerException before the cache or preferences change; otherwise
     * every section's items are written as a memento, so a later fresh load rebuilds the same
     * configuration.
     */
    static synchronized void setCurrentConfiguration(HFConfiguration config) {
        currentConfig = Preconditions.checkNotNull(config, "config");
        for (HFSection section : HFSection.values()) {
            PREFERENCES.put(PREFIX + section.name(), HFItem.toMemento(config.getItems(section)));
        }
    }

    static String getCustomImageUserPreference() {
        return PREFERENCES.get(CUSTOM_IMAGE_FILE, "");
    }

    static void setCustomImageUserPreference(String value) {
        PREFERENCES.put(CUSTOM_IMAGE_FILE, value);
    }

    static int getNUpColumnCount() {
        return PREFERENCES.getInt(NUP_COLS, 1);
    }

    static void setNUpColumnCount(int value) {
        PREFERENCES.putInt(NUP_COLS, value);
    }

    static int getNUpRowCount() {
        // Returns -1 when no row count has been stored.
        return PREFERENCES.getInt(NUP_ROWS, -1);
    }

    static void setNUpRowCount(int value) {
        PREFERENCES.putInt(NUP_ROWS, value);
    }

    static String getNUpPrintOrder() {
        return PREFERENCES.get(NUP_PRINT_ORDER, "Vertical");
    }

    static void setNUpPrintOrder(String value) {
        PREFERENCES.put(NUP_PRINT_ORDER, value);
    }
}
