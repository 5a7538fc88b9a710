package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.chemaxon.df.ui.printing.HFType;
import com.google.common.annotations.VisibleForTesting;
import com.im.ijc.core.api.util.IJCCoreUtils;

import java.awt.print.PageFormat;

import org.openide.text.PrintPreferences;

/**
 * Printer specific parameters.
 */
public final class PrintSetup {

    private static final String PAGE_ORIENTATION_PORTRAIT = "Portrait";
    private static final String PAGE_ORIENTATION_LANDSCAPE = "Landscape";

    /**
     * Stored without copying, and getRowsToBePrinted returns this same array, so changes by
     * callers show through.
     */
    private final int[] rowsToBePrinted;

    private final HFEnvironment hfEnvironment;

    private final HFConfiguration hFConfiguration;
    
    private final int columnCount;
    
    private final int rowCount;

    private final String printOrder;

    /**
     * The column spacing is fixed at 6 and cannot be set by callers.
     */
    private final int columnSpacing = 6;
    
    private final PageFormat pageFormat;

    /**
     * Creates a new instance with the given parameters. The page format is
     * taken from the printing preferences.
     *
     * @param rowsToBePrinted the rows to be printed
     * @param hfEnvironment the runtime header and footer parameters
     * @param hFConfiguration the header and footer configuration
     * @param columnCount the column count
     * @param rowCount the row count
     * @param printOrder the print order
     */
    private PrintSetup(
            int[] rowsToBePrinted,
            HFEnvironment hfEnvironment,
            HFConfiguration hFConfiguration,
            int columnCount,
            int rowCount,
            String printOrder) {
        
        this.rowsToBePrinted = rowsToBePrinted;
        this.hFConfiguration = hFConfiguration;
        this.hfEnvironment = hfEnvironment;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.printOrder = printOrder;
        
        // The page format is read once here, so later changes to the print preferences do not
        // affect this instance.
        this.pageFormat = PrintPreferences.getPageFormat(IJCCoreUtils.PrintUtilities.getPrinterJob());
    }
    
    static PrintSetup create(
            int[] rowsToBePrinted,
            HFEnvironment hfEnvironment,
            HFConfiguration hFConfiguration,
            int columnCount,
            int rowCount,
            String printOrder) {
        
        return new PrintSetup(rowsToBePrinted, hfEnvironment, hFConfiguration, columnCount, rowCount, printOrder);
    }
    
    /**
     * Test setup with a single row 0, one column, a row count of -1 and vertical order, using the
     * current header and footer configuration.
     */
    @VisibleForTesting
    static PrintSetup createEmptyWithCurrentHfConfiguration() {
        return new PrintSetup(
                new int[] {0},
                new HFEnvironment(),
                HFConfigManager.getCurrentConfiguration(),
                1, -1, "Vertical");
    }
    
    /**
     * Returns the header and footer parameters.
     */
    public HFConfiguration getHFConfiguration() {
        return hFConfiguration;
    }

    /**
     * Returns the runtime header and footer parameters.
     */
    public HFEnvironment getHfEnvironment() {
        return hfEnvironment;
    }

    /**
     * Returns the rows to be printed.
     */
    public int[] getRowsToBePrinted() {
        return rowsToBePrinted;
    }

    /**
     * Returns the available printable width decreased by the left and right
     * margins. <PRE>
     * width - margins.left - margins.right</PRE>
     */
    public double getPrintableWidth() {
        // Example: a 595-point page with 72-point margins on each side leaves 595 - 72 - 72 = 451.
        return getPageWidth() - getMarginLeft() - getMarginRight();
    }

    /**
     * Returns the available printable height decreased by the top and bottom
     * margins, header and footer height. <PRE>
     * height - margins.top - margins.bottom - hSize.height - fSize.height</PRE>
     */
    public double getPrintableHeight() {
        // Can go negative when the header and footer are taller than the space between margins.
        // Example: 842 - 72 - 72 - 30 - 20 = 648.
        return getPageHeight() - getMarginTop() - getMarginBottom()
                - hFConfiguration.getHeight(HFType.HEADER)
                - hFConfiguration.getHeight(HFType.FOOTER);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public String getPrintOrder() {
        return printOrder;
    }

    public int getColumnSpacing() {
        return columnSpacing;
    }

    public double getPageWidth() {
        return pageFormat.getWidth();
    }

    public double getPageHeight() {
        return pageFormat.getHeight();
    }

    /**
     * Returns the page orientation name used by JasperReports.
     *
     * @return {@code "Landscape"} for landscape and reverse landscape pages,
     *     {@code "Portrait"} otherwise
     */
    public String getPageOrientation() {
        final String jrorientation;
        // Reverse landscape is also reported as "Landscape"; every other orientation counts as
        // portrait.
        if (pageFormat.getOrientation() != PageFormat.LANDSCAPE
            && pageFormat.getOrientation() != PageFormat.REVERSE_LANDSCAPE) {
            jrorientation = PAGE_ORIENTATION_PORTRAIT;
        } else {
            jrorientation = PAGE_ORIENTATION_LANDSCAPE;
        }
        return jrorientation;
    }

    public double getMarginLeft() {
        return pageFormat.getImageableX();
    }

    public double getMarginRight() {
        // Derived from the imageable area. Example: width 595, imageable x 72 and imageable width
        // 451 give 595 - 72 - 451 = 72.
        return pageFormat.getWidth() - pageFormat.getImageableX() - pageFormat.getImageableWidth();
    }

    public double getMarginTop() {
        return pageFormat.getImageableY();
    }

    public double getMarginBottom() {
        // Example: height 842, imageable y 72 and imageable height 698 give 842 - 72 - 698 = 72.
        return pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight();
    }
}
