/*
 * Checks that JRPrintUtilities.getFields collects fields through a FormWidget nested in the view.
 * A field built on the compounds entity outside its field list ("ghost") is not expected in the
 * result.
 */
package com.im.ijc.jrprinting;

import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.widgets.FormWidget;
import com.im.ijc.widgets.TextFieldWidget;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JRPrintUtilitiesTest {

    @Test
    public void getFieldsCollectsTheDistinctFieldsOfNestedFormsAndSkipsThoseTheSchemaLacks() {
        TestViews views = new TestViews(1, true);
        DFField name = views.compounds.getFields().findItemById("name");
        WidgetContainer inner = new WidgetContainer("inner", views.rs, new Dimension(100, 20));
        inner.addWidget(new VisualWidgetHandle(new TextFieldWidget(name, TestViews.FONT), new Rectangle(0, 0, 100, 20), 0));
        // "ghost" is left out of the expected set below.
        inner.addWidget(new VisualWidgetHandle(new TextFieldWidget(new DFField(views.compounds, "ghost", "Ghost", String.class),
                TestViews.FONT), new Rectangle(0, 0, 100, 20), 0));
        views.view.addWidget(new VisualWidgetHandle(new FormWidget(inner), new Rectangle(0, 0, 100, 20), 0));

        Set<DFField> expected = new HashSet<>();
        expected.add(name);
        expected.add(views.compounds.getFields().findItemById("mw"));
        expected.add(views.batches.getFields().findItemById("bid"));
        expected.add(views.batches.getFields().findItemById("amount"));
        // Comparing as sets checks only which fields are present, not their order or repeats in
        // the returned list.
        assertEquals(expected, new HashSet<>(JRPrintUtilities.getFields(views.view)));
    }
}
