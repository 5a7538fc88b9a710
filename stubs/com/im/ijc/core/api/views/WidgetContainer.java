// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

import com.im.df.api.dml.DFResultSet;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * A form view: widgets placed over a result set; a widget may hold forms of its own.
 */
public final class WidgetContainer {

    private final String name;
    private final DFResultSet resultSet;
    private final Dimension dimension;
    private final List<VisualWidgetHandle> widgets = new ArrayList<>();
    private FormViewSingleWidgetPrintLayout singleWidgetPrintLayout;
    private boolean nUpPrinting;

    public WidgetContainer(String name, DFResultSet resultSet, Dimension dimension) {
        this.name = name;
        this.resultSet = resultSet;
        this.dimension = dimension;
    }

    public DFResultSet getResultSet() {
        return resultSet;
    }

    public String getName() {
        return name;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public Iterable<? extends VisualWidgetHandle> getWidgets(boolean visibleOnly) {
        return widgets;
    }

    /**
     * The forms held by this form's widgets.
     */
    public Iterable<WidgetContainer> getContainers(boolean visibleOnly) {
        List<WidgetContainer> containers = new ArrayList<>();
        for (VisualWidgetHandle widget : widgets) {
            IJCWidget.WidgetContainerHandle handle = widget.getWidget().getLookup().lookup(IJCWidget.WidgetContainerHandle.class);
            if (handle != null) {
                handle.getAllWidgetContainers().forEach(containers::add);
            }
        }
        return containers;
    }

    public void addWidget(VisualWidgetHandle widget) {
        widgets.add(widget);
    }

    /**
     * A form printed as a grid of single widgets has a layout for it.
     */
    public boolean isSingleWidgetPrintForm() {
        return singleWidgetPrintLayout != null;
    }

    public FormViewSingleWidgetPrintLayout getSingleWidgetPrintLayout() {
        return singleWidgetPrintLayout;
    }

    public void setSingleWidgetPrintLayout(FormViewSingleWidgetPrintLayout layout) {
        this.singleWidgetPrintLayout = layout;
    }

    public boolean enableNUpPrinting() {
        return nUpPrinting;
    }

    public void setNUpPrinting(boolean nUpPrinting) {
        this.nUpPrinting = nUpPrinting;
    }
}
