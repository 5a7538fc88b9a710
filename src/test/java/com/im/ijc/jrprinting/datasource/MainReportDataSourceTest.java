/*
 * Reads every row through MainReportDataSource and checks that the rows come in the order of the
 * given id list, even though the rows are read in chunks.
 */
package com.im.ijc.jrprinting.datasource;

import com.im.ijc.jrprinting.JRPrintContext;
import com.im.ijc.jrprinting.TestViews;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainReportDataSourceTest {

    @Test
    public void givesEveryRowInTheIdsOrderAcrossChunks() throws Exception {
        TestViews views = new TestViews(450, true);
        List<Comparable<?>> ids = new ArrayList<>();
        // The ids run in descending order, which differs from id order, so the first name expected
        // is "Compound 450".
        for (int i = 450; i >= 1; i--) {
            ids.add(i);
        }
        MainReportDataSource ds = new MainReportDataSource(views.rs, ids,
                JRPrintContext.builder().toJRPrintContext(), new TestViews.Env(), views.view);
        JRDesignField name = new JRDesignField();
        name.setName("name");

        List<Object> names = new ArrayList<>();
        while (ds.next()) {
            names.add(ds.getFieldValue(name));
        }

        assertEquals(450, names.size());
        for (int i = 0; i < 450; i++) {
            assertEquals("Compound " + (450 - i), names.get(i));
        }
    }
}
