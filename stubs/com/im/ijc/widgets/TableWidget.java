// Stand-in for the host application's table widget, written from the print module's callers.
package com.im.ijc.widgets;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRPrintableTableHeader;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.im.ijc.jrprinting.datasource.MainReportDataSource;
import com.im.ijc.jrprinting.renderer.WidgetValueRenderer;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * A table over a child entity: a title with the row counts, then the column headers and at most
 * maxRowCount rows of the parent row's children, printed as a subreport.
 */
public final class TableWidget implements IJCWidget, JRPrintable, JRPrintableTableHeader {

    private static final int ROW_HEIGHT = 16;

    private final String title;
    private final DFEntity entity;
    private final int maxRowCount;
    private final Font font;
    private final List<Column> columns = new ArrayList<>();

    public TableWidget(String title, DFEntity entity, int maxRowCount, Font font) {
        this.title = title;
        this.entity = entity;
        this.maxRowCount = maxRowCount;
        this.font = font;
    }

    /**
     * Adds a column; with a renderer, the column's cells are drawn by it, else as text.
     */
    public TableWidget addColumn(DFField field, int width, IJCWidgetPrintRenderer renderer) {
        columns.add(new Column(field, width, renderer));
        return this;
    }

    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    /**
     * The child's id field comes first: the subreport's data source tells rows apart by it.
     */
    @Override
    public AbstractWidget toFormsModel() {
        List<FieldReference> references = new ArrayList<>();
        for (DFField field : fields()) {
            references.add(new FieldReference(entity.getId(), field.getId()));
        }
        return new AbstractWidget(references);
    }

    private Set<DFField> fields() {
        Set<DFField> fields = new LinkedHashSet<>();
        fields.add(entity.getIdField());
        for (Column column : columns) {
            fields.add(column.field);
        }
        return fields;
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException {
        JRXMLTemplateBuilder table;
        try {
            table = builder.createSubreportBuilder(false);
        } catch (IOException ex) {
            throw new JRException(ex);
        }
        table.buildFields(fields());
        createHeaderTemplate(table, font, pageFormat, printPageNumbers);
        double x = 0;
        for (Column column : columns) {
            Rectangle2D cell = new Rectangle2D.Double(x, 0, column.width, ROW_HEIGHT);
            if (column.renderer == null) {
                table.createCellTemplate(new TextCellRenderer(column.field, font), column.field, cell, 1, 1, 1, 1);
            } else {
                addRenderedCell(builder, table, column, cell);
            }
            x += column.width;
        }
        addTitle(builder, table.getReportName(), new Rectangle2D.Double(pageFormat.getX(), pageFormat.getY(), pageFormat.getWidth(), ROW_HEIGHT));
        builder.printSubreportSection(table.getReportName(), entity, new Rectangle2D.Double(pageFormat.getX(),
                pageFormat.getY() + ROW_HEIGHT, pageFormat.getWidth(), pageFormat.getHeight() - ROW_HEIGHT), maxRowCount);
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, double topMargin,
            double bottomMargin, double leftMargin, double rightMargin) throws JRException {
        getTemplate(builder, pageFormat, false);
    }

    @Override
    public void createHeaderTemplate(JRXMLTemplateBuilder builder, Font printFont, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException {
        double x = 0;
        for (Column column : columns) {
            builder.createRowOrColumnHeaderTemplate(column.field.getName(), SwingConstants.LEFT, SwingConstants.CENTER,
                    printFont, null, new Rectangle2D.Double(x, 0, column.width, ROW_HEIGHT), true);
            x += column.width;
        }
    }

    /**
     * The title reads the row counts from the subreport's data source, e.g. "Batches (5/7)".
     */
    private void addTitle(JRXMLTemplateBuilder builder, String reportName, Rectangle2D location) throws JRException {
        try {
            XMLBuilder b = builder.getXMLBuilder()
                    .xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).e("textField");
            b = builder.addReportElement(b, location).up();
            b = builder.addFont(b.e("textElement"), font.deriveFont(Font.BOLD)).up();
            b.e("textFieldExpression").cdata("((" + MainReportDataSource.class.getName() + ") $P{REPORT_DATA_SOURCE})"
                    + ".getEdgeDatasource(\"" + entity.getId() + "\", \"" + reportName + "\").getEdgeTitle(\"" + title + "\")");
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    /**
     * An image whose WidgetValueRenderer draws the cell's value with the column's renderer, which
     * the report reads from the print context, over the cell's size.
     */
    private static void addRenderedCell(JRXMLTemplateBuilder builder, JRXMLTemplateBuilder table, Column column,
            Rectangle2D cell) throws JRException {
        String key = builder.createNewParamName();
        builder.getPrintContextBuilder().addContextComponents(key, column.renderer);
        try {
            XMLBuilder b = table.getXMLBuilder()
                    .xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).e("image").a("scaleImage", "FillFrame");
            b = JRXMLTemplateBuilder.createBoxTemplate(table.addReportElement(b, cell).up(), 1, 1, 1, 1);
            b.e("imageExpression").cdata("new " + WidgetValueRenderer.class.getName() + "(("
                    + IJCWidgetPrintRenderer.class.getName() + ") $P{JRPRINTCONTEXT}.getComponent(\"" + key + "\"), $F{"
                    + column.field.getId() + "}, " + (int) cell.getWidth() + ", " + (int) cell.getHeight() + ")");
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    private static final class Column {

        private final DFField field;
        private final int width;
        private final IJCWidgetPrintRenderer renderer;

        private Column(DFField field, int width, IJCWidgetPrintRenderer renderer) {
            this.field = field;
            this.width = width;
            this.renderer = renderer;
        }
    }

    /**
     * The cell renderer of a text column; its lookup offers the printable that writes the cell.
     */
    private static final class TextCellRenderer extends DefaultTableCellRenderer implements Lookup.Provider {

        private final Lookup lookup;

        private TextCellRenderer(DFField field, Font font) {
            lookup = Lookups.singleton(new TextFieldWidget(field, font));
        }

        @Override
        public Lookup getLookup() {
            return lookup;
        }
    }
}
