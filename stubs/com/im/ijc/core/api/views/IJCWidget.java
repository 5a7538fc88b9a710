// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

import com.chemaxon.ijc.form.api.AbstractWidget;

import org.openide.util.Lookup;

/**
 * A widget of a view. A JRPrintable in its lookup makes it printable; a WidgetContainerHandle marks
 * a widget that holds forms.
 */
public interface IJCWidget extends Lookup.Provider {

    AbstractWidget toFormsModel();

    interface WidgetContainerHandle {

        Iterable<WidgetContainer> getAllWidgetContainers();
    }
}
