/*
 * Checks JRXMLTemplateBuilder: computeScale must shrink a view so that the chosen columns, with
 * their spacing, fit the printable width, and the chosen rows fit the printable height.
 * createMainBuilder must throw JRException when a subreport fails validation.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.widgets.TableWidget;

import java.awt.Dimension;
import java.awt.Rectangle;

import net.sf.jasperreports.engine.JRException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class JRXMLTemplateBuilderTest {

    private static PrintSetup setup(int columns, int rows) {
        // All rows (-1), the default header and footer, and vertical order.
        return PrintSetup.create(new int[]{-1}, new HFEnvironment(), HFConfiguration.createDefault(), columns, rows, "Vertical");
    }

    private static double scale(PrintSetup setup, int viewWidth, int viewHeight) {
        // The result set is null; the scale depends only on the setup and the view's size.
        return JRXMLTemplateBuilder.computeScale(setup, new WidgetContainer("v", null, new Dimension(viewWidth, viewHeight)));
    }

    @Test
    public void theScaleFitsTheColumnsAndTheirSpacingIntoThePrintableWidth() {
        PrintSetup setup = setup(2, -1);
        int width = (int) setup.getPrintableWidth();

        // Two columns have one 6-point gap: with a printable width of 500, the scale is (500 - 6)
        // / (2 × 500) = 0.494. The height of 10 keeps the width as the limit.
        assertEquals((setup.getPrintableWidth() - 6) / (2d * width), scale(setup, width, 10), 1e-9);
    }

    @Test
    public void theScaleFitsTheRowsIntoThePrintableHeight() {
        PrintSetup setup = setup(1, 2);
        int height = (int) setup.getPrintableHeight();

        // With two rows of a view 2h high, the scale is H / (2 × 2h); for H = 700 that is 0.25.
        // The width of 10 keeps the height as the limit.
        assertEquals(setup.getPrintableHeight() / (2d * 2 * height), scale(setup, 10, 2 * height), 1e-9);
    }

    @Test
    public void aSubreportThatFailsValidationFailsTheMainTemplate() {
        TestViews views = new TestViews(1, true);
        // A 2000-wide column in a 300-wide table; building the main template must throw.
        views.view.addWidget(new VisualWidgetHandle(new TableWidget("Wide", views.batches, 5, TestViews.FONT)
                .addColumn(views.batches.getFields().findItemById("amount"), 2000, null), new Rectangle(0, 0, 300, 40), 0));

        assertThrows(JRException.class, () -> JRXMLTemplateBuilder.createMainBuilder(setup(1, -1), views.view));
    }
}
