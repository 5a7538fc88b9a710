/*
 * Builds the print setup dialog's pages and turns the choices made in them into a PrintSetup. The
 * constructor copies the current header/footer configuration, builds the components, fills them
 * from the preferences HFConfigManager holds, and adds the rows page, the header/footer page and,
 * only when N-up is supported, the N-up page to the caller's tabbed pane. While the dialog is
 * open, listeners keep the approve button disabled whenever the row choice cannot be parsed.
 * createPrintSetup reads every component, writes the header/footer, image and N-up choices back to
 * HFConfigManager and builds the PrintSetup from them.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.chemaxon.df.ui.printing.HFFieldItem;
import com.chemaxon.df.ui.printing.HFItem;
import com.chemaxon.df.ui.printing.HFSection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Ints;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.support.SelectionDescription;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * The print setup dialog: which rows to print, what the page header and footer show and, when the
 * view supports it, how many rows and columns go on a page. The panel is the rows page; it puts
 * itself and its other pages into the dialog's tabbed pane.
 */
final class PrintSetupPanel extends JPanel {

    /**
     * One element of a row list: a 1-based row number, or a range of them such as "1-3".
     */
    private static final Pattern ROW_RANGE = Pattern.compile("(\\d{1,9})(?:\\s*-\\s*(\\d{1,9}))?");

    /**
     * The print order is stored and handed to PrintSetup as one of these two strings; without
     * N-up, createPrintSetup uses "Vertical".
     */
    private static final String[] PRINT_ORDERS = {"Horizontal", "Vertical"};

    /**
     * Not used by the panel itself; it is only passed on to PrintSetup.create.
     */
    private final HFEnvironment hfEnv;
    /**
     * Owned by the dialog; the panel only switches it on and off in updateApproveButton.
     */
    private final JButton approveButton;
    private final boolean supportNUpPrinting;

    /**
     * A copy of the current configuration, so a cancelled dialog changes nothing.
     */
    private final HFConfiguration hfConfig;

    /**
     * All three row buttons share one ButtonGroup, so exactly one is selected, and "all rows" is
     * selected from the start.
     */
    @VisibleForTesting
    JRadioButton allRowsRB;
    @VisibleForTesting
    JRadioButton selectedRowsRB;
    @VisibleForTesting
    JRadioButton rowNumbersRB;
    /**
     * Its text is parsed by parseRowNumbers on every edit and again when the setup is created.
     */
    @VisibleForTesting
    JTextField rowNumbersTF;
    /**
     * Built by initComponents and added as the second tab.
     */
    private JPanel hfPage;
    /**
     * The first item of each combo box is the text for "no item".
     */
    @VisibleForTesting
    final Map<HFSection, JComboBox<Object>> sectionCBs = new EnumMap<>(HFSection.class);
    /**
     * Holds the image path as typed or as picked with the browse button; it is stored as a
     * preference unchecked.
     */
    @VisibleForTesting
    JTextField customImageTF;
    private JButton customImageB;
    /**
     * Always built, but added as a tab only when supportNUpPrinting is true.
     */
    private JPanel nUpPage;
    /**
     * Both spinners count upward from 1, in steps of 1, with no upper limit.
     */
    @VisibleForTesting
    JSpinner columnsS;
    @VisibleForTesting
    JSpinner rowsS;
    /**
     * When it is checked, the row count is -1 ("fit") and the rows spinner is disabled.
     */
    @VisibleForTesting
    JCheckBox rowsFitCB;
    @VisibleForTesting
    JComboBox<String> printOrderCB;

    /**
     * The schema is not read.
     */
    PrintSetupPanel(DFSchema schema, HFEnvironment hfEnv, JButton approveButton, int allRowCount,
            SelectionDescription selection, JTabbedPane tabbedPane, boolean supportNUpPrinting) {
        this.hfEnv = hfEnv;
        this.approveButton = approveButton;
        this.supportNUpPrinting = supportNUpPrinting;
        this.hfConfig = new HFConfiguration(HFConfigManager.getCurrentConfiguration());

        // Must run before the lines below, which set values on the components it creates.
        initComponents(allRowCount);

        // With nothing selected, the selected-rows choice cannot be picked.
        selectedRowsRB.setEnabled(!selection.isEmpty());
        // Each combo shows the first stored item of its section, or the "none" entry at index 0
        // when the section is empty. Because createPrintSetup writes back at most one item, any
        // further stored items are dropped once the setup is approved.
        for (HFSection section : HFSection.values()) {
            List<HFItem> items = hfConfig.getItems(section);
            if (items.isEmpty()) {
                sectionCBs.get(section).setSelectedIndex(0);
            } else {
                sectionCBs.get(section).setSelectedItem(items.get(0));
            }
        }
        customImageTF.setText(HFConfigManager.getCustomImageUserPreference());

        columnsS.setValue(HFConfigManager.getNUpColumnCount());
        int rowCount = HFConfigManager.getNUpRowCount();
        // A stored -1 means "fit": the box is checked, and the disabled spinner keeps its initial
        // 1. A stored 3 leaves the box clear and sets the spinner to 3.
        rowsFitCB.setSelected(rowCount == -1);
        rowsS.setEnabled(rowCount != -1);
        if (rowCount != -1) {
            rowsS.setValue(rowCount);
        }
        // This combo is not editable, so a stored string that is not one of PRINT_ORDERS leaves
        // the first entry, "Horizontal", selected.
        printOrderCB.setSelectedItem(HFConfigManager.getNUpPrintOrder());

        // The tabs appear in this order: rows, header/footer, then N-up.
        tabbedPane.addTab(getMsg("TAB_rows"), this);
        tabbedPane.addTab(getMsg("TAB_headerFooter"), hfPage);
        if (supportNUpPrinting) {
            tabbedPane.addTab(getMsg("TAB_nUp"), nUpPage);
        }
    }

    /**
     * The setup chosen in the dialog. The rows are {-1} for all rows, {-2} for the selected rows,
     * else the 1-based row numbers. The header/footer and N-up choices are stored for the next
     * dialog.
     */
    PrintSetup createPrintSetup() {
        int[] rows;
        if (allRowsRB.isSelected()) {
            rows = new int[]{-1};
        } else if (selectedRowsRB.isSelected()) {
            rows = new int[]{-2};
        } else {
            // parseRowNumbers gives null for text that is not a row list; updateApproveButton
            // keeps the approve button disabled in that state.
            rows = parseRowNumbers(rowNumbersTF.getText());
        }

        // The only entry that is not an HFFieldItem is the "none" text, and picking it clears the
        // section; a field item becomes a one-item list.
        for (HFSection section : HFSection.values()) {
            Object item = sectionCBs.get(section).getSelectedItem();
            hfConfig.setConfig(section, item instanceof HFFieldItem
                    ? Collections.<HFItem>singletonList((HFFieldItem) item)
                    : Collections.<HFItem>emptyList());
        }
        // Stores the edited copy as the current configuration, so the next dialog opens with these
        // choices.
        HFConfigManager.setCurrentConfiguration(hfConfig);
        HFConfigManager.setCustomImageUserPreference(customImageTF.getText());

        // Without N-up the setup is one column, fitted rows and vertical order, and the stored
        // N-up preferences are left as they are.
        int columnCount = 1;
        int rowCount = -1;
        String printOrder = "Vertical";
        if (supportNUpPrinting) {
            columnCount = (Integer) columnsS.getValue();
            rowCount = rowsFitCB.isSelected() ? -1 : (Integer) rowsS.getValue();
            printOrder = (String) printOrderCB.getSelectedItem();
            HFConfigManager.setNUpColumnCount(columnCount);
            HFConfigManager.setNUpRowCount(rowCount);
            HFConfigManager.setNUpPrintOrder(printOrder);
        }
        return PrintSetup.create(rows, hfEnv, hfConfig, columnCount, rowCount, printOrder);
    }

    /**
     * Reads a list such as "1-3, 7" as {1, 2, 3, 7}; null when the text is not such a list.
     */
    private static int[] parseRowNumbers(String text) {
        // Parts are kept in the order typed, and repeats are not removed: "2, 1-3" gives {2, 1, 2,
        // 3}. Empty text fails the pattern and gives null, as do "0" and reversed ranges such as
        // "3-1".
        List<Integer> rows = new ArrayList<>();
        // The -1 limit keeps empty parts, so "1," or "1,,2" gives an empty part that fails the
        // pattern and makes the whole text invalid.
        for (String part : text.split(",", -1)) {
            Matcher m = ROW_RANGE.matcher(part.trim());
            if (!m.matches()) {
                return null;
            }
            // The pattern allows at most nine digits, so parseInt never goes beyond int range.
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2) == null ? from : Integer.parseInt(m.group(2));
            if (from < 1 || to < from) {
                return null;
            }
            // A range adds one entry per number; "1-999999999" builds a list of that many entries.
            for (int i = from; i <= to; i++) {
                rows.add(i);
            }
        }
        return Ints.toArray(rows);
    }

    private void updateApproveButton() {
        // The button is enabled unless "row numbers" is chosen and its text does not parse; the
        // text is parsed again on every call.
        approveButton.setEnabled(!rowNumbersRB.isSelected() || parseRowNumbers(rowNumbersTF.getText()) != null);
    }

    private static String getMsg(String key) {
        // NbBundle reads the key from the Bundle properties in this class's package.
        return NbBundle.getMessage(PrintSetupPanel.class, key);
    }

    /**
     * A form of label and field pairs, two to a row, at the top of a page; a null leaves its cell
     * empty.
     */
    private static JPanel createPage(JComponent... labelsAndFields) {
        JPanel form = new JPanel(new GridBagLayout());
        // A single constraints object is reused: GridBagLayout copies the constraints when a
        // component is added, so changing c afterwards does not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        for (int i = 0; i < labelsAndFields.length; i++) {
            if (labelsAndFields[i] != null) {
                c.gridx = i % 2;
                c.gridy = i / 2;
                // Labels in column 0 get weight 0 and no fill, while fields in column 1 get weight
                // 1 and fill horizontally, so all extra width goes to the fields.
                c.weightx = c.gridx;
                c.fill = c.gridx == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
                form.add(labelsAndFields[i], c);
            }
        }
        JPanel page = new JPanel(new BorderLayout());
        page.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // In NORTH the form keeps its preferred height at the top of the page instead of being
        // stretched down the tab.
        page.add(form, BorderLayout.NORTH);
        return page;
    }

    //--- Component declarations ------------------------------------------------------------------

    // Called from within the constructor to build the components.
    private void initComponents(int allRowCount) {
        // The message takes the total row count as its argument.
        allRowsRB = new JRadioButton(NbBundle.getMessage(PrintSetupPanel.class, "LBL_allRows", allRowCount));
        selectedRowsRB = new JRadioButton(getMsg("LBL_selectedRows"));
        rowNumbersRB = new JRadioButton(getMsg("LBL_rowNumbers"));
        rowNumbersTF = new JTextField(15);

        ButtonGroup rowsBG = new ButtonGroup();
        rowsBG.add(allRowsRB);
        rowsBG.add(selectedRowsRB);
        rowsBG.add(rowNumbersRB);
        allRowsRB.setSelected(true);
        // Re-checks the approve button whenever the row mode changes, so leaving "row numbers"
        // with bad text in the field enables it again.
        ActionListener rowsModeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateApproveButton();
            }
        };
        allRowsRB.addActionListener(rowsModeListener);
        selectedRowsRB.addActionListener(rowsModeListener);
        rowNumbersRB.addActionListener(rowsModeListener);

        rowNumbersTF.setToolTipText(getMsg("HINT_rowNumbers"));
        // Covers typing, deleting and pasting, so the approve button follows every edit.
        rowNumbersTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateApproveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateApproveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateApproveButton();
            }
        });

        setLayout(new BorderLayout());
        // The null after each of the first two radio buttons leaves the field column empty;
        // rowNumbersTF sits to the right of the third button.
        add(createPage(allRowsRB, null, selectedRowsRB, null, rowNumbersRB, rowNumbersTF), BorderLayout.CENTER);

        List<JComponent> hfComponents = new ArrayList<>();
        // Each section gets a combo with the "none" text first and then every HFFieldItem value;
        // its label key is "LBL_" plus the section constant's name.
        for (HFSection section : HFSection.values()) {
            JComboBox<Object> sectionCB = new JComboBox<>();
            sectionCB.addItem(getMsg("LBL_none"));
            for (HFFieldItem item : HFFieldItem.values()) {
                sectionCB.addItem(item);
            }
            sectionCBs.put(section, sectionCB);
            hfComponents.add(new JLabel(getMsg("LBL_" + section.name())));
            hfComponents.add(sectionCB);
        }

        customImageTF = new JTextField(20);
        customImageB = new JButton(getMsg("LBL_browse"));
        customImageB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the path already in the field, and a path approved in the
                // chooser replaces that text.
                JFileChooser chooser = new JFileChooser(customImageTF.getText());
                if (chooser.showOpenDialog(PrintSetupPanel.this) == JFileChooser.APPROVE_OPTION) {
                    customImageTF.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        JPanel customImageP = new JPanel(new BorderLayout(3, 0));
        customImageP.add(customImageTF, BorderLayout.CENTER);
        customImageP.add(customImageB, BorderLayout.EAST);
        hfComponents.add(new JLabel(getMsg("LBL_customImage")));
        hfComponents.add(customImageP);
        // The page pairs each section label with its combo, followed by the custom image label and
        // its field-and-button panel.
        hfPage = createPage(hfComponents.toArray(new JComponent[0]));

        columnsS = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        rowsS = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        rowsFitCB = new JCheckBox(getMsg("LBL_rowsFit"));
        // Disables the rows spinner while "fit" is checked, matching the -1 row count that
        // createPrintSetup then uses.
        rowsFitCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rowsS.setEnabled(!rowsFitCB.isSelected());
            }
        });
        printOrderCB = new JComboBox<>(PRINT_ORDERS);
        // The null puts the "fit" check box in the field column, under the rows spinner.
        nUpPage = createPage(
                new JLabel(getMsg("LBL_columns")), columnsS,
                new JLabel(getMsg("LBL_rowsPerPage")), rowsS,
                null, rowsFitCB,
                new JLabel(getMsg("LBL_printOrder")), printOrderCB);
    }
}
