// Stand-in for the host application's API (com.chemaxon.ijc.form.api), written from its callers.
package com.chemaxon.ijc.form.api;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;

import java.util.List;

/**
 * The forms model of a widget: the fields it shows.
 */
public final class AbstractWidget {

    private final List<FieldReference> fields;

    public AbstractWidget(List<FieldReference> fields) {
        this.fields = fields;
    }

    public List<? extends FieldReference> getFields() {
        return fields;
    }
}
