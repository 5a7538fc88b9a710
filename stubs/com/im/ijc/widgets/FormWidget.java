// Stand-in for the host application's form-holding widget, written from the print module's callers.
package com.im.ijc.widgets;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.WidgetContainer;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * A widget that holds an inner form; the form's own widgets print themselves.
 */
public final class FormWidget implements IJCWidget, IJCWidget.WidgetContainerHandle {

    private final WidgetContainer form;

    public FormWidget(WidgetContainer form) {
        this.form = form;
    }

    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    @Override
    public AbstractWidget toFormsModel() {
        return new AbstractWidget(Collections.emptyList());
    }

    @Override
    public Iterable<WidgetContainer> getAllWidgetContainers() {
        return Collections.singletonList(form);
    }
}
