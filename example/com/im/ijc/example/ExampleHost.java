// The example host: does the host application's part with the stand-ins in stubs/, so that the
// print module can be started from a shell.
package com.im.ijc.example;

import com.im.commons.progress.BackgroundRunner;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.support.SelectionDescription;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.jrprinting.JRViewPrinter;
import com.im.ijc.widgets.TextFieldWidget;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.sendopts.CommandLine;

/**
 * Reads compounds and their batches from CSV files, builds a form view over them and prints it:
 * {@code ExampleHost PRINT|PRINT_PREVIEW|PRINT_TO_FILE folder [--no-export] [platform options]}.
 */
public final class ExampleHost {

    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ExampleHost PRINT|PRINT_PREVIEW|PRINT_TO_FILE folder [--no-export] [--pdfFontName NAME --pdfEncoding ENC]");
            System.exit(2);
        }
        AbstractViewTopComponent.PrintType type = AbstractViewTopComponent.PrintType.valueOf(args[0]);
        File folder = new File(args[1]);
        List<String> options = new ArrayList<>(Arrays.asList(args).subList(2, args.length));
        boolean exportAllowed = !options.remove("--no-export");
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", new File(System.getProperty("user.home"), ".jrprinting-example").getPath());
        }
        CommandLine.getDefault().process(options.toArray(new String[0]));

        final WidgetContainer view = createView(folder, exportAllowed);
        EventQueue.invokeAndWait(() -> JRViewPrinter.print(view, type));
        // The process ends when the print has finished and its last window is closed.
        while (BackgroundRunner.isAnyRunning() || Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing)) {
            Thread.sleep(500);
        }
        System.exit(0);
    }

    static WidgetContainer createView(File folder, boolean exportAllowed) throws IOException {
        DFSchema schema = new DFSchema("Samples", System.getProperty("user.name"), exportAllowed);
        DFEntity compounds = schema.addEntity("compounds", "Compounds");
        DFField id = compounds.addField("id", "Id", Integer.class);
        DFField name = compounds.addField("name", "Name", String.class);
        DFField mw = compounds.addField("mw", "Mw", Double.class);
        DFField smiles = compounds.addField("smiles", "Structure", String.class);
        DFEntity batches = schema.addEntity("batches", "Batches");
        batches.addField("id", "Batch", Integer.class);
        DFField compoundId = batches.addField("compound_id", "Compound", Integer.class);
        batches.addField("amount", "Amount", Double.class);
        batches.addField("supplier", "Supplier", String.class);

        DFDataTree tree = new DFDataTree(schema, "Compounds with batches", compounds);
        tree.getRootVertex().addChild(batches, compoundId);
        DFResultSet rs = new DFResultSet(tree);
        readRows(new File(folder, "compounds.csv"), compounds, rs);
        readRows(new File(folder, "batches.csv"), batches, rs);
        rs.getVertexState(tree.getRootVertex()).setSelection(new SelectionDescription(1, 2, 4));

        WidgetContainer view = new WidgetContainer("Compounds", rs, new Dimension(520, 60));
        view.setNUpPrinting(true);
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(id, FONT), new Rectangle(0, 0, 60, 20), 1));
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(name, FONT), new Rectangle(60, 0, 220, 20), 1));
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(mw, FONT), new Rectangle(280, 0, 80, 20), 1));
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(smiles, FONT), new Rectangle(0, 20, 360, 20), 1));
        return view;
    }

    /**
     * Reads a CSV file whose header names the entity's fields; values are converted to each
     * field's class.
     */
    private static void readRows(File file, DFEntity entity, DFResultSet rs) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                Class<?> type = entity.getFields().findItemById(header[i]).getFieldClass();
                String cell = cells[i].trim();
                values.put(header[i], cell.isEmpty() ? null
                        : type == Integer.class ? Integer.valueOf(cell)
                        : type == Double.class ? (Object) Double.valueOf(cell) : cell);
            }
            rs.addRow(entity, values);
        }
    }
}
