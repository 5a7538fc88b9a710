/*
 * Drives PrintSetupPanel through its fields as a user would and checks the PrintSetup it builds.
 * It covers the row arrays for each row mode, how the approve button is enabled while the row list
 * is typed, and the header, footer and N-up choices that a later panel shows again. The stored
 * choices are reset around each test because a new panel starts from them.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.chemaxon.df.ui.printing.HFFieldItem;
import com.chemaxon.df.ui.printing.HFSection;
import com.im.df.api.support.SelectionDescription;

import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrintSetupPanelTest {

    /**
     * Each panel enables or disables this button as its row list becomes valid or invalid.
     */
    private final JButton approveButton = new JButton();
    /**
     * The panel adds its tabs here: two without N-up printing, three with it.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Before, so each test starts from known choices; after, so that other tests and later runs,
     * which read the same preferences, do not see the choices made here.
     */
    @Before
    @After
    public void resetStoredChoices() {
        HFConfigManager.setCurrentConfiguration(HFConfiguration.createDefault());
        HFConfigManager.setCustomImageUserPreference("");
        // With the lines around it, these give the values a fresh panel is expected to show: 1
        // column, -1 rows and "Vertical".
        HFConfigManager.setNUpColumnCount(1);
        HFConfigManager.setNUpRowCount(-1);
        HFConfigManager.setNUpPrintOrder("Vertical");
    }

    private PrintSetupPanel createPanel(boolean supportNUpPrinting) {
        return new PrintSetupPanel(null, new HFEnvironment(), approveButton, 5,
                new SelectionDescription(1, 3), tabbedPane, supportNUpPrinting);
    }

    @Test
    public void rowModesGiveTheArraysJRPrintReads() {
        PrintSetupPanel panel = createPanel(false);
        assertEquals(2, tabbedPane.getTabCount());

        PrintSetup all = panel.createPrintSetup();
        // All rows is the starting mode and gives {-1}, and selected rows gives {-2}. A row list
        // is expanded, so "1-3, 7" becomes 1, 2, 3 and 7.
        assertArrayEquals(new int[]{-1}, all.getRowsToBePrinted());
        assertEquals(1, all.getColumnCount());
        assertEquals(-1, all.getRowCount());
        assertEquals("Vertical", all.getPrintOrder());

        panel.selectedRowsRB.doClick();
        assertArrayEquals(new int[]{-2}, panel.createPrintSetup().getRowsToBePrinted());

        panel.rowNumbersRB.doClick();
        panel.rowNumbersTF.setText("1-3, 7");
        assertArrayEquals(new int[]{1, 2, 3, 7}, panel.createPrintSetup().getRowsToBePrinted());
    }

    @Test
    public void invalidRowListDisablesApproveButton() {
        PrintSetupPanel panel = createPanel(false);
        assertTrue(approveButton.isEnabled());

        panel.rowNumbersRB.doClick();
        assertFalse("empty list", approveButton.isEnabled());
        // Each of these is rejected: a zero, a descending range, a trailing comma, a letter, and
        // two numbers without a comma.
        for (String invalid : new String[]{"0", "3-1", "1,", "a", "1 2"}) {
            panel.rowNumbersTF.setText(invalid);
            assertFalse(invalid, approveButton.isEnabled());
        }
        // Spaces around numbers, commas and dashes are accepted.
        panel.rowNumbersTF.setText(" 2 , 4 - 5");
        assertTrue(approveButton.isEnabled());

        // The list is checked only in row numbers mode, so invalid text left in the field does not
        // disable the button once all rows is chosen.
        panel.rowNumbersTF.setText("x");
        panel.allRowsRB.doClick();
        assertTrue("the list is not used", approveButton.isEnabled());
    }

    @Test
    public void headerFooterAndNUpChoicesComeBackInNewPanel() {
        PrintSetupPanel panel = createPanel(true);
        assertEquals(3, tabbedPane.getTabCount());
        // Index 0 leaves the section empty, as the isEmpty check below confirms.
        panel.sectionCBs.get(HFSection.HEADER_LEFT).setSelectedIndex(0);
        panel.sectionCBs.get(HFSection.FOOTER_RIGHT).setSelectedItem(HFFieldItem.LOGO_CUSTOM);
        panel.customImageTF.setText("/images/logo.png");
        panel.columnsS.setValue(3);
        // After the reset the box starts selected, with a row count of -1. Clicking it clears the
        // box, so the row spinner's 4 is used.
        panel.rowsFitCB.doClick();
        panel.rowsS.setValue(4);
        panel.printOrderCB.setSelectedItem("Horizontal");

        PrintSetup setup = panel.createPrintSetup();
        assertTrue(setup.getHFConfiguration().isEmpty(HFSection.HEADER_LEFT));
        assertEquals(Collections.singletonList(HFFieldItem.LOGO_CUSTOM),
                setup.getHFConfiguration().getItems(HFSection.FOOTER_RIGHT));
        assertEquals(3, setup.getColumnCount());
        assertEquals(4, setup.getRowCount());
        assertEquals("Horizontal", setup.getPrintOrder());

        // A second panel shows the choices made in the first. HEADER_RIGHT was never touched, so
        // it keeps USER_NAME from the default configuration set in the reset.
        PrintSetupPanel next = createPanel(true);
        assertEquals(0, next.sectionCBs.get(HFSection.HEADER_LEFT).getSelectedIndex());
        assertEquals(HFFieldItem.USER_NAME, next.sectionCBs.get(HFSection.HEADER_RIGHT).getSelectedItem());
        assertEquals(HFFieldItem.LOGO_CUSTOM, next.sectionCBs.get(HFSection.FOOTER_RIGHT).getSelectedItem());
        assertEquals("/images/logo.png", next.customImageTF.getText());
        assertEquals(3, next.columnsS.getValue());
        assertFalse(next.rowsFitCB.isSelected());
        assertEquals(4, next.rowsS.getValue());
        assertEquals("Horizontal", next.printOrderCB.getSelectedItem());
    }
}
