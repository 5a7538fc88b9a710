/*
 * Builds an in-memory schema, result set and form view for the printing tests. It also supplies
 * Env, a print environment that acts as its own progress handle, so a test can read back whether
 * printing finished or closed it and can ask it to cancel. Env returns the same fixed rows
 * whatever setup is asked for.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFEnvironment;
import com.google.common.collect.ImmutableMap;
import com.im.commons.Pair;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFFeedback;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.support.SelectionDescription;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.widgets.TableWidget;
import com.im.ijc.widgets.TextFieldWidget;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.netbeans.api.actions.Closable;

/**
 * A view over compounds (id, name, mw) with batches (bid, cid, amount) below them: compound i has
 * i % 8 batches. The form shows a compound's name and mw, and a table of at most 5 of its batches.
 */
public final class TestViews {

    /**
     * All three widgets of the form use this font.
     */
    public static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);

    public final DFSchema schema;
    public final DFEntity compounds;
    public final DFEntity batches;
    public final DFResultSet rs;
    public final DFDataTree.Vertex batchVertex;
    public final WidgetContainer view;

    /**
     * exportAllowed goes to the schema as given, and selected becomes the selection of the
     * compounds vertex.
     */
    public TestViews(int rowCount, boolean exportAllowed, int... selected) {
        schema = new DFSchema("test", "tester", exportAllowed);
        compounds = schema.addEntity("compounds", "Compounds");
        compounds.addField("id", "Id", Integer.class);
        compounds.addField("name", "Name", String.class);
        compounds.addField("mw", "Mw", Double.class);
        batches = schema.addEntity("batches", "Batches");
        batches.addField("bid", "Batch id", String.class);
        batches.addField("cid", "Compound id", Integer.class);
        batches.addField("amount", "Amount", Double.class);
        DFDataTree tree = new DFDataTree(schema, "Compounds tree", compounds);
        // Batches sit below compounds and are linked through their cid field, which holds the
        // compound's id.
        batchVertex = tree.getRootVertex().addChild(batches, batches.getFields().findItemById("cid"));
        rs = new DFResultSet(tree);
        for (int i = 1; i <= rowCount; i++) {
            rs.addRow(compounds, ImmutableMap.<String, Object>of("id", i, "name", "Compound " + i, "mw", 100.0 + i));
            // i % 8 batches: compound 7 has seven, compound 8 none, compound 9 one. Batch ids read
            // like "7-3", and each amount is b.
            for (int b = 1; b <= i % 8; b++) {
                rs.addRow(batches, ImmutableMap.<String, Object>of("bid", i + "-" + b, "cid", i, "amount", (double) b));
            }
        }
        rs.getVertexState(tree.getRootVertex()).setSelection(new SelectionDescription(selected));
        // The 400 by 140 form puts the name field at the top left and the mw field beside it. The
        // batch table lies below them, 300 wide, reaching the bottom edge at 140.
        view = new WidgetContainer("Test form", rs, new Dimension(400, 140));
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(compounds.getFields().findItemById("name"), FONT), new Rectangle(0, 0, 200, 20), 0));
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(compounds.getFields().findItemById("mw"), FONT), new Rectangle(200, 0, 150, 20), 0));
        // The table shows only the amount column, 100 wide.
        view.addWidget(new VisualWidgetHandle(new TableWidget("Batches", batches, 5, FONT)
                .addColumn(batches.getFields().findItemById("amount"), 100, null), new Rectangle(0, 20, 300, 120), 0));
    }

    /**
     * A print environment with a fixed row choice and a progress environment that records what
     * happens to it.
     */
    public static final class Env implements JRPrint.PrintEnv, DFEnvironmentRO, DFFeedback, Closable {

        /**
         * Every PrintSetup from this environment prints these rows; with no arguments the array is
         * empty.
         */
        final int[] rows;
        /**
         * A test sets this so that isCancelled reports cancellation. closed and finished record
         * the calls to close and finish.
         */
        boolean cancelled;
        boolean closed;
        boolean finished;

        public Env(int... rows) {
            this.rows = rows;
        }

        @Override
        public Pair<DFEnvironmentRO, Closable> createProgressEnvironment() {
            return Pair.of((DFEnvironmentRO) this, (Closable) this);
        }

        @Override
        public PrintSetup getPrintSetup(int allRowCount, SelectionDescription selection, HFEnvironment hfEnv, boolean supportNUpPrinting) {
            return PrintSetup.create(rows, hfEnv, HFConfiguration.createDefault(), 1, -1, "Vertical");
        }

        @Override
        public DFFeedback getFeedback() {
            return this;
        }

        /**
         * Messages and progress calls are dropped; only finish, close and isCancelled keep or give
         * state.
         */
        @Override
        public void addMessage(Type type, Object message, Throwable exc) {
        }

        @Override
        public void switchToIndeterminate() {
        }

        @Override
        public void switchToDeterminate(int workunits) {
        }

        @Override
        public void progress(int workunit) {
        }

        @Override
        public void finish() {
            finished = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean close() {
            closed = true;
            return true;
        }
    }
}
