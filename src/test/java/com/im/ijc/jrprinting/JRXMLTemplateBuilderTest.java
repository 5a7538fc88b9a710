package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.im.ijc.core.api.views.WidgetContainer;

import java.awt.Dimension;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JRXMLTemplateBuilderTest {

    private static PrintSetup setup(int columns, int rows) {
        return PrintSetup.create(new int[]{-1}, new HFEnvironment(), HFConfiguration.createDefault(), columns, rows, "Vertical");
    }

    private static double scale(PrintSetup setup, int viewWidth, int viewHeight) {
        return JRXMLTemplateBuilder.computeScale(setup, new WidgetContainer("v", null, new Dimension(viewWidth, viewHeight)));
    }

    @Test
    public void theScaleFitsTheColumnsAndTheirSpacingIntoThePrintableWidth() {
        PrintSetup setup = setup(2, -1);
        int width = (int) setup.getPrintableWidth();

        assertEquals((setup.getPrintableWidth() - 6) / (2d * width), scale(setup, width, 10), 1e-9);
    }

    @Test
    public void theScaleFitsTheRowsIntoThePrintableHeight() {
        PrintSetup setup = setup(1, 2);
        int height = (int) setup.getPrintableHeight();

        assertEquals(setup.getPrintableHeight() / (2d * 2 * height), scale(setup, 10, 2 * height), 1e-9);
    }
}
