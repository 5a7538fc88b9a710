// The example host: does the host application's part with the stand-ins in stubs/, so that the
// print module can be started from a shell.
package com.im.ijc.example;

import com.im.commons.progress.BackgroundRunner;
import com.im.df.api.chem.Structure;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.support.SelectionDescription;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.FormViewSingleWidgetPrintLayout;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.jrprinting.JRViewPrinter;
import com.im.ijc.widgets.BarRenderer;
import com.im.ijc.widgets.FormWidget;
import com.im.ijc.widgets.StructureWidget;
import com.im.ijc.widgets.TableWidget;
import com.im.ijc.widgets.TextFieldWidget;

import java.awt.Color;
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
 * {@code ExampleHost PRINT|PRINT_PREVIEW|PRINT_TO_FILE folder [--no-export] [--grid] [platform options]}.
 */
public final class ExampleHost {

    /**
     * One font, shared by every widget and by the bold style of the "heavy" bin, so all printed
     * text uses the same 10-point face.
     */
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * Only static members; no instance is ever made.
     */
    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // Fewer than two arguments cannot name both a print type and a folder; exit code 2 marks a
        // usage error.
        if (args.length < 2) {
            System.err.println("usage: ExampleHost PRINT|PRINT_PREVIEW|PRINT_TO_FILE folder [--no-export] [--grid] [--pdfFontName NAME --pdfEncoding ENC]");
            System.exit(2);
        }
        // Enum valueOf is case-sensitive and throws IllegalArgumentException for any name that is
        // not a PrintType constant.
        AbstractViewTopComponent.PrintType type = AbstractViewTopComponent.PrintType.valueOf(args[0]);
        File folder = new File(args[1]);
        // The list is copied into an ArrayList because a list from Arrays.asList, and its subList,
        // cannot have elements removed.
        List<String> options = new ArrayList<>(Arrays.asList(args).subList(2, args.length));
        // remove drops only the first occurrence, so the flag does not reach the platform options.
        // A repeated flag leaves one copy behind.
        boolean exportAllowed = !options.remove("--no-export");
        boolean grid = options.remove("--grid");
        // A netbeans.user given with -D is kept; otherwise the platform's user directory is a
        // folder under the home directory.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", new File(System.getProperty("user.home"), ".jrprinting-example").getPath());
        }
        // Whatever options are left, such as --pdfFontName NAME, are handed to the platform's
        // command-line processing.
        CommandLine.getDefault().process(options.toArray(new String[0]));

        final WidgetContainer view = createView(folder, exportAllowed, grid);
        // invokeAndWait runs the print call on the event thread and blocks main until that call
        // returns.
        EventQueue.invokeAndWait(() -> JRViewPrinter.print(view, type));
        // The process ends when the print has finished and its last window is closed.
        while (BackgroundRunner.isAnyRunning() || Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing)) {
            // Polls every half second until no background task runs and no window is showing.
            Thread.sleep(500);
        }
        System.exit(0);
    }

    /**
     * Declares a two-entity schema, loads its rows from the folder's CSV files, and sets up a
     * selection. It then returns either the single-widget grid or the full compound form.
     */
    static WidgetContainer createView(File folder, boolean exportAllowed, boolean grid) throws IOException {
        // exportAllowed is false only when --no-export was given.
        DFSchema schema = new DFSchema("Samples", System.getProperty("user.name"), exportAllowed);
        DFEntity compounds = schema.addEntity("compounds", "Compounds");
        DFField id = compounds.addField("compounds_id", "Id", Integer.class);
        DFField name = compounds.addField("compounds_name", "Name", String.class);
        DFField mw = compounds.addField("compounds_mw", "Mw", Double.class);
        // A field's id is the entity id, "_" and the CSV column, so the "smiles" column in
        // compounds.csv feeds this Structure field.
        DFField structure = compounds.addField("compounds_smiles", "Structure", Structure.class);
        DFEntity batches = schema.addEntity("batches", "Batches");
        batches.addField("batches_id", "Batch", Integer.class);
        DFField compoundId = batches.addField("batches_compound_id", "Compound", Integer.class);
        DFField amount = batches.addField("batches_amount", "Amount", Double.class);
        DFField supplier = batches.addField("batches_supplier", "Supplier", String.class);

        DFDataTree tree = new DFDataTree(schema, "Compounds with batches", compounds);
        // Batches hang under compounds through the batches_compound_id field.
        tree.getRootVertex().addChild(batches, compoundId);
        DFResultSet rs = new DFResultSet(tree);
        readRows(new File(folder, "compounds.csv"), compounds, rs);
        readRows(new File(folder, "batches.csv"), batches, rs);
        // A non-empty selection, so the "selected rows" choice in the print dialog can be used.
        rs.getVertexState(tree.getRootVertex()).setSelection(new SelectionDescription(1, 2, 4));

        if (grid) {
            // A single-widget form, printed as a grid of 3 columns.
            WidgetContainer view = new WidgetContainer("Structures", rs, new Dimension(140, 110));
            view.setSingleWidgetPrintLayout(new FormViewSingleWidgetPrintLayout(
                    FormViewSingleWidgetPrintLayout.PrintOrder.Horizontal, 3, 6, -1, -1));
            view.addWidget(new VisualWidgetHandle(new StructureWidget(structure, FONT), new Rectangle(0, 0, 140, 90), 1));
            view.addWidget(new VisualWidgetHandle(new TextFieldWidget(name, FONT), new Rectangle(0, 90, 140, 20), 1));
            return view;
        }
        // The bins split Mw at 100: 99.9 is "light" and 100.0 is "heavy". A value that is not a
        // Double, such as the null read from an empty cell, falls in neither bin.
        CFExpressionSet weights = new CFExpressionSet(new CFBinSet(Arrays.asList(
                new CFBin("light", value -> value instanceof Double && (Double) value < 100,
                        new CFFormatter(new Color(210, 240, 210), new Color(0, 100, 0), null)),
                new CFBin("heavy", value -> value instanceof Double && (Double) value >= 100,
                        new CFFormatter(new Color(250, 215, 215), new Color(160, 0, 0), FONT.deriveFont(Font.BOLD))))));

        // A 360 by 20 sub-form with the id in x 0 to 60 and the name in x 60 to 360; it is
        // embedded in the same 360 by 20 rectangle at the top of the main form.
        WidgetContainer identity = new WidgetContainer("Identity", rs, new Dimension(360, 20));
        identity.addWidget(new VisualWidgetHandle(new TextFieldWidget(id, FONT), new Rectangle(0, 0, 60, 20), 1));
        identity.addWidget(new VisualWidgetHandle(new TextFieldWidget(name, FONT), new Rectangle(60, 0, 300, 20), 1));

        // The record is 520 by 170. The left column holds the identity row, Mw at y 22, and the
        // batch table from y 48 to 168; the structure fills x 370 to 520.
        WidgetContainer view = new WidgetContainer("Compounds", rs, new Dimension(520, 170));
        view.setNUpPrinting(true);
        view.addWidget(new VisualWidgetHandle(new FormWidget(identity), new Rectangle(0, 0, 360, 20), 0));
        // Mw text is styled by the "light" and "heavy" bins under the name "Weight".
        view.addWidget(new VisualWidgetHandle(new TextFieldWidget(mw, FONT,
                new CFExpressionSetFieldBinding("Weight", weights, mw)), new Rectangle(0, 22, 100, 20), 1));
        view.addWidget(new VisualWidgetHandle(new StructureWidget(structure, FONT), new Rectangle(370, 0, 150, 100), 1));
        // The column widths add up to 60 + 160 + 120 = 340, inside the table's 360.
        view.addWidget(new VisualWidgetHandle(new TableWidget("Batches", batches, 5, FONT)
                .addColumn(batches.getIdField(), 60, null)
                .addColumn(supplier, 160, null)
                .addColumn(amount, 120, new BarRenderer(250)), new Rectangle(0, 48, 360, 120), 1));
        return view;
    }

    /**
     * Reads a CSV file whose header names the entity's fields (a field's id is the entity's id,
     * "_" and the column); values are converted to each field's class.
     */
    private static void readRows(File file, DFEntity entity, DFResultSet rs) throws IOException {
        // The file must have at least a header line, because lines.get(0) is read unconditionally.
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // A plain comma split with no quoting, so no value can contain a comma.
        String[] header = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            // Blank lines, such as a trailing empty line, add no row.
            if (line.isBlank()) {
                continue;
            }
            // The -1 limit keeps trailing empty cells. "3,,," gives four cells rather than one, so
            // cells[i] below stays in range and the empty cells become null.
            String[] cells = line.split(",", -1);
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                String fieldId = entity.getId() + "_" + header[i];
                // The class comes from the field declared in createView: the header "mw" in
                // compounds.csv names compounds_mw, which is a Double.
                Class<?> type = entity.getFields().findItemById(fieldId).getFieldClass();
                // Each row needs at least as many cells as the header has columns; extra cells are
                // ignored.
                String cell = cells[i].trim();
                // An empty cell becomes null. Integer and Double text is parsed, so " 104.5 " in
                // Mw becomes 104.5, and a NumberFormatException ends the read. A Structure is
                // built from the text, and any other class keeps the String.
                values.put(fieldId, cell.isEmpty() ? null
                        : type == Integer.class ? Integer.valueOf(cell)
                        : type == Double.class ? Double.valueOf(cell)
                        : type == Structure.class ? new Structure<>(cell) : cell);
            }
            rs.addRow(entity, values);
        }
    }
}
