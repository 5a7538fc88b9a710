// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

/**
 * How a single-widget form is printed as a grid. A page size of -1 is not set.
 */
public final class FormViewSingleWidgetPrintLayout {

    public enum PrintOrder {
        Horizontal, Vertical
    }

    private final PrintOrder printOrder;
    private final int columnCount;
    private final int columnSpacing;
    private final int pageWidth;
    private final int pageHeight;

    public FormViewSingleWidgetPrintLayout(PrintOrder printOrder, int columnCount, int columnSpacing,
            int pageWidth, int pageHeight) {
        this.printOrder = printOrder;
        this.columnCount = columnCount;
        this.columnSpacing = columnSpacing;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public PrintOrder getPrintOrder() {
        return printOrder;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getColumnSpacing() {
        return columnSpacing;
    }

    public int gePageWidth() {
        return pageWidth;
    }

    public int gePageHeight() {
        return pageHeight;
    }
}
