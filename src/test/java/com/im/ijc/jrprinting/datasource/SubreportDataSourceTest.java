/*
 * Tests the batch subreport data source that MainReportDataSource gives for its current row. It
 * covers a maximum row count set in the context, the title showing printed over total rows, and
 * the skipping of child rows already printed when a parent row comes again.
 */
package com.im.ijc.jrprinting.datasource;

import com.google.common.collect.ImmutableMap;
import com.im.ijc.jrprinting.JRPrintContext;
import com.im.ijc.jrprinting.TestViews;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SubreportDataSourceTest {

    /**
     * 210 compounds cover ids up to 206, which the last test uses. JUnit makes a new instance for
     * each test, so every test gets a fresh result set and context.
     */
    private final TestViews views = new TestViews(210, true);
    private final JRPrintContext context = JRPrintContext.builder().toJRPrintContext();

    private MainReportDataSource main(Comparable<?>... ids) {
        return new MainReportDataSource(views.rs, List.of(ids), context, new TestViews.Env(), views.view);
    }

    /**
     * The batch ids that the subreport gives for the main data source's current row.
     */
    private static List<Object> batchIds(SubreportDataSource sub) throws Exception {
        JRDesignField bid = new JRDesignField();
        // The field name must match the batch field id.
        bid.setName("bid");
        List<Object> ids = new ArrayList<>();
        while (sub.next()) {
            ids.add(sub.getFieldValue(bid));
        }
        return ids;
    }

    @Test
    public void theMaximumRowCountStopsTheRowsAndTheTitleCountsAllOfThem() throws Exception {
        // Compound 7 has 7 batches, so a maximum of 5 gives the first five and the title "(5/7)".
        context.addComponent("batches_MAX_REPORT_COUNT", 5);
        MainReportDataSource main = main(7);
        main.next();
        SubreportDataSource sub = main.getEdgeDatasource("batches", "table");

        assertEquals("Batches (5/7)", sub.getEdgeTitle("Batches"));
        assertEquals(List.of("7-1", "7-2", "7-3", "7-4", "7-5"), batchIds(sub));
    }

    @Test
    public void withoutAMaximumEveryRowIsGiven() throws Exception {
        MainReportDataSource main = main(6, 7);
        // Two next calls move past compound 6 to compound 7.
        main.next();
        main.next();
        SubreportDataSource sub = main.getEdgeDatasource("batches", "table");

        assertEquals("Batches (7/7)", sub.getEdgeTitle("Batches"));
        assertEquals(List.of("7-1", "7-2", "7-3", "7-4", "7-5", "7-6", "7-7"), batchIds(sub));
    }

    @Test
    public void aChildRowAlreadyPrintedIsNotPrintedAgainButTheRowsAfterItAre() throws Exception {
        // Row 7 comes again in the second chunk of 200 ids, and gets a new batch before that chunk
        // is read.
        List<Comparable<?>> ids = new ArrayList<>();
        ids.add(7);
        for (int i = 8; i <= 207; i++) {
            ids.add(i);
        }
        // The list is now 7, then 8 to 206, then 7 again at index 200, the first id of the second
        // chunk; 207 is overwritten.
        ids.set(200, 7);
        MainReportDataSource main = new MainReportDataSource(views.rs, ids, context, new TestViews.Env(), views.view);
        List<List<Object>> printedForSeven = new ArrayList<>();
        while (main.next()) {
            List<Object> batches = batchIds(main.getEdgeDatasource("batches", "table"));
            if (main.getCurrentRow().id().equals(7)) {
                printedForSeven.add(batches);
            }
            // 206 is the last id of the first chunk, so batch 7-8 exists before the second chunk
            // is read.
            if (main.getCurrentRow().id().equals(206)) {
                views.rs.addRow(views.batches, ImmutableMap.<String, Object>of("bid", "7-8", "cid", 7, "amount", 8.0));
            }
        }

        assertEquals(List.of(List.of("7-1", "7-2", "7-3", "7-4", "7-5", "7-6", "7-7"), List.of("7-8")), printedForSeven);
    }
}
