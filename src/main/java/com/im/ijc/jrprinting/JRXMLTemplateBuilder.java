/*
 * Builds a JasperReports JRXML template as a DOM through XMLBuilder for a widget container, with
 * page measures divided by a scale so the view's own coordinates fit the printable area.
 * createMainBuilder computes the scale and then calls buildStart, buildFields, printModelNodes and
 * buildEnd in that order. buildStart writes report attributes, imports, parameters and the leading
 * bands and opens the detail band. printModelNodes lets each printable widget write its elements
 * back through callbacks such as addReportElement, createCellTemplate or printSubreportSection.
 * Calls must follow the INIT, STARTED, FINISHED states, checked with Preconditions. Subreport
 * builders share the parent's scale, print setup, container and JRPrintContext.Builder, and
 * buildEnd finishes, validates, compiles and registers each one in that shared context.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFConfiguration;
import com.chemaxon.df.ui.printing.HFFieldItem;
import com.chemaxon.df.ui.printing.HFItem;
import com.chemaxon.df.ui.printing.HFSection;
import com.chemaxon.df.ui.printing.HFType;
import com.chemaxon.df.ui.printing.JRImageIcon;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.views.FormViewSingleWidgetPrintLayout;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.core.api.views.Widgets;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.table.TableCellRenderer;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the {@code WidgetContainer} data and creates a JRXML template.
 */
public class JRXMLTemplateBuilder {

    private static final Logger LOG = Logger.getLogger(JRXMLTemplateBuilder.class.getName());
    /**
     * Base size for header and footer text; it is divided by scale in getTemplate, so at scale 0.8
     * the template holds size 12 (10 / 0.8 = 12.5, truncated).
     */
    private static final int DEFAULT_FONT_SIZE = 10;
    /**
     * Sentinel meaning the detail band gets no height attribute and no wrap rectangle; subreports
     * always keep it, because only the main report computes a detail height.
     */
    private static final int DETAIL_HEIGHT_NOT_SET = 1;

    /**
     * Suffix appended to an entity id to form the print context key under which
     * printSubreportSection stores a maximum report count.
     */
    public static final String MAX_REPORT_COUNT = "_MAX_REPORT_COUNT";

    /**
     * Lifecycle of one builder: buildStart moves INIT to STARTED, buildEnd moves STARTED to
     * FINISHED, and element-adding methods that check state require STARTED.
     */
    private enum BuildState {
        INIT, STARTED, FINISHED
    }

    /**
     * Reassigned by fluent chains, but every chain that assigns it climbs back to the root
     * jasperReport element, so later code always locates its target with absolute XPath.
     */
    private XMLBuilder xmlBuilder;
    /**
     * Shared by the main builder and all its subreport builders, so generated parameter names and
     * registered components live in one context.
     */
    private final JRPrintContext.Builder printContextBuilder;
    private final double scale;
    private int detailHeight = DETAIL_HEIGHT_NOT_SET;
    private final String reportName;
    private final PrintSetup printSetup;
    /**
     * Subreport builders started through createSubreportBuilder; buildEnd finishes and compiles
     * each before closing this report.
     */
    private final Set<JRXMLTemplateBuilder> subreportBuilders = Sets.newHashSet();
    private final Set<String> styleNames = Sets.newHashSet(); // to make sure the style with the same name is defined only once
    /**
     * May be null, which printAsGridView tolerates; buildStart on a main report reads its
     * dimension.
     */
    private WidgetContainer container;
    /**
     * Set only by the private subreport constructor; it zeroes margins, forces horizontal order
     * and one column, and empties the page header and footer.
     */
    private boolean isSubreport = false;
    private boolean printAsGridView = false;
    private BuildState state = BuildState.INIT;

    /**
     * Subreport constructor: delegates the checks to the public constructor and then marks the
     * builder as a subreport with its own grid-view flag.
     */
    private JRXMLTemplateBuilder(double scale, String name,
            PrintSetup printSetup,
            JRPrintContext.Builder printContextBuilder,
            WidgetContainer wContainer,
            boolean printAsGridView) throws IOException {
        this(scale, name, printSetup, printContextBuilder, wContainer);
        this.isSubreport = true;
        this.printAsGridView = printAsGridView;
    }

    /**
     * @param scale scaling factor
     * @param name value is used as a unique jrxml template identifier (it is
     * set as the report name)
     * @throws IOException
     */
    public JRXMLTemplateBuilder(double scale, String name,
            PrintSetup printSetup,
            JRPrintContext.Builder printContextBuilder,
            WidgetContainer container) throws IOException {
        // Validates the arguments and creates the DOM root; parser configuration failures are
        // rethrown as IOException so callers handle one checked type.
        try {
            this.reportName = Preconditions.checkNotNull(name, "name");
            this.printSetup = Preconditions.checkNotNull(printSetup, "printSetup");
            this.xmlBuilder = XMLBuilder.create("jasperReport", "http://jasperreports.sourceforge.net/jasperreports");
            this.printContextBuilder = printContextBuilder;
            // Scale must lie in (0, 1]; a value from computeScale that drops to zero or below, for
            // example when spacing exceeds the printable width, fails here with
            // IllegalArgumentException.
            Preconditions.checkArgument(scale > 0d && scale <= 1d);
            this.scale = scale;
            this.container = container;
        } catch (ParserConfigurationException ex) {
            throw new IOException(ex);
        } catch (FactoryConfigurationError ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Constructs a main report template and its subreport templates. It builds
     * a JRXML template for the given container, fields and print setup.
     *
     * @param printSetup
     * @param container
     * @return main report template builder; subreport template builders are
     * attached to it including the templates themselves
     * @throws JRException if the template cannot be built
     */
    static JRXMLTemplateBuilder createMainBuilder(PrintSetup printSetup,
            WidgetContainer container) throws JRException {
        try {
            // The scale is computed once here and reused by every subreport builder created later.
            JRXMLTemplateBuilder b = new JRXMLTemplateBuilder(
                    computeScale(printSetup, container),
                    container.getName(),
                    printSetup,
                    JRPrintContext.builder(),
                    container);

            // Fields must be built after buildStart, since buildFields inserts them before the
            // background element that buildStart creates.
            b
                    .buildStart()
                    .buildFields(JRPrintUtilities.getFields(container));
            // Printables may create and fill subreport builders during this walk; buildEnd then
            // finishes them.
            b.printModelNodes(container);
            b.buildEnd();
            return b;
        } catch (IOException ex) {
            // IOException from construction is wrapped as JRException, matching the other failures
            // of template building.
            throw new JRException(ex);
        }
    }

    /**
     * Constructs and starts a template builder for a subreport. The builder
     * is registered in this builder and is finished and compiled in
     * {@link #buildEnd()}.
     *
     * @param printAsGridView
     * @return the subreport template builder
     * @throws IOException
     * @see #createMainBuilder(com.im.ijc.jrprinting.PrintSetup,
     * com.im.ijc.core.api.views.WidgetContainer)
     */
    public JRXMLTemplateBuilder createSubreportBuilder(boolean printAsGridView)
            throws IOException {
        // The report name comes from the shared context builder, so it is unique among all reports
        // built with that context.
        JRXMLTemplateBuilder b = new JRXMLTemplateBuilder(scale,
                createNewParamName(),
                printSetup,
                printContextBuilder,
                container,
                printAsGridView);

        // The subreport is started immediately so its detail band exists for the caller to fill; a
        // JRException from starting is rewrapped as IOException.
        try {
            b.buildStart();
        } catch (JRException ex) {
            throw new IOException(ex);
        }
        subreportBuilders.add(b);
        return b;
    }

    /**
     * Chooses the largest factor that fits the container columnCount times across, with spacing
     * between columns, and rowCount times down, never above 1. Example: printable width 500, view
     * width 300, 2 columns, spacing 20 gives 500/600 - 20/600 = 0.8; printable height 700, view
     * height 400, 1 row gives 1.75; the result is 0.8.
     */
    @VisibleForTesting
    static double computeScale(PrintSetup printSetup, WidgetContainer container) {

        int columnCount = printSetup.getColumnCount();
        int columnSpacing = printSetup.getColumnSpacing();
        // A row count of 0 or less means print all rows, so the whole view height must fit on one
        // page.
        int rowCount = (printSetup.getRowCount() > 0) ? printSetup.getRowCount() : 1;

        Dimension viewDimension = container.getDimension();
        int viewWidth = viewDimension.width;
        int viewHeight = viewDimension.height;

        double printWidth = printSetup.getPrintableWidth();
        double printHeight = printSetup.getPrintableHeight();

        double scaleWidth = (printWidth / (viewWidth * columnCount));
        scaleWidth -= ((double) (columnCount - 1) * columnSpacing / (viewWidth
                * columnCount));
        double scaleHeight = (printHeight / (viewHeight * rowCount));

        double scale = Math.min(scaleWidth, scaleHeight);
        scale = Math.min(scale, 1d);

        LOG.log(Level.FINE, "Computed scale {0} to fit {1}x{2}",
                new Object[]{scale, viewWidth, viewHeight});

        return scale;
    }

    public PrintSetup getPrintSetup() {
        return printSetup;
    }

    /**
     *
     * @return scaling factor of this template
     */
    public double getScale() {
        return scale;
    }

    public String getReportName() {
        return reportName;
    }

    /**
     * Returns the root-level builder; callers locate their target element with absolute XPath
     * through JRNamespaceContext.
     */
    public XMLBuilder getXMLBuilder() {
        return xmlBuilder;
    }

    public JRPrintContext.Builder getPrintContextBuilder() {
        return printContextBuilder;
    }

    /**
     * Grid layout applies when the container is a single-widget print form or the subreport flag
     * asks for it; the main builder's flag is always false, so only the container decides for it.
     */
    private boolean printAsGridView() {
        return container != null
                && (container.isSingleWidgetPrintForm() || this.printAsGridView);
    }

    /**
     * This actually creates JRXML template structure
     */
    public JRXMLTemplateBuilder buildStart() throws JRException {

        // A second call throws IllegalArgumentException, so the header elements are written only
        // once.
        Preconditions.checkArgument(state == BuildState.INIT);
        state = BuildState.STARTED;

        FormViewSingleWidgetPrintLayout singleWidgetPrintLayout = null;
        // The layout is fetched only in grid view, and each later use of it sits behind the same
        // test.
        if (printAsGridView()) {
            singleWidgetPrintLayout = container.getSingleWidgetPrintLayout();
        }

        String printOrder = null;
        if (printAsGridView()) {
            printOrder = singleWidgetPrintLayout.getPrintOrder().toString();
        } else if (isSubreport) {
            printOrder = "Horizontal";
        } else {
            printOrder = printSetup.getPrintOrder();
        }

        // Detail height is given in unscaled units: printable height 700, 2 rows, scale 0.5 gives
        // 700 / 2 / 0.5 = 700 per row; with no row count the whole container height is used.
        if (!isSubreport) {
            if (printSetup.getRowCount() > 0) {
                detailHeight = (int) (printSetup.getPrintableHeight() / printSetup.
                        getRowCount() / scale);
            } else { // print all table rows
                detailHeight = (int) container.getDimension().getHeight();
            }
        }

        int columnCount;
        if (printAsGridView()) {
            columnCount = singleWidgetPrintLayout.getColumnCount();
        } else if (isSubreport) {
            columnCount = 1;
        } else {
            columnCount = printSetup.getColumnCount();
        }

        int columnSpacing;
        if (printAsGridView()) {
            columnSpacing = singleWidgetPrintLayout.getColumnSpacing();
        } else {
            columnSpacing = printSetup.getColumnSpacing();
        }
        double pageWidth;
        // A page size of -1 in the grid layout means it has none, so the print setup's page size
        // is used.
        if (printAsGridView() && singleWidgetPrintLayout.gePageWidth() != -1) {
            pageWidth = singleWidgetPrintLayout.gePageWidth();
        } else {
            pageWidth = printSetup.getPageWidth();
        }

        double pageHeight;
        if (printAsGridView() && singleWidgetPrintLayout.gePageHeight() != -1) {
            pageHeight = singleWidgetPrintLayout.gePageHeight();
        } else {
            pageHeight = printSetup.getPageHeight();
        }

        double columnWidth;
        if (printAsGridView()) {
            // With a layout page width, that width is split evenly among the columns; otherwise
            // the printable width minus the gaps is shared and unscaled, for example (500 - 2 *
            // 10) / 3 = 160, then 320 at scale 0.5.
            if (singleWidgetPrintLayout.gePageWidth() != -1) {
                columnWidth = singleWidgetPrintLayout.gePageWidth()
                        / columnCount;

            } else {
                columnWidth = (printSetup.getPrintableWidth()
                        - (columnCount - 1) * columnSpacing)
                        / columnCount;

                columnWidth /= scale;
            }
        } else {
            // Outside grid view each column is one copy of the container, in its own coordinates.
            columnWidth = container.getDimension().getWidth();
        }

        // Spacing, page size and margins are divided by scale to express them in the container's
        // coordinates; a 600-unit page at scale 0.5 becomes 1200.
        columnSpacing = (int) (columnSpacing / scale);

        pageWidth /= scale;
        pageHeight /= scale;
        int leftMargin = (int) (printSetup.getMarginLeft() / scale);
        int rightMargin = (int) (printSetup.getMarginRight() / scale);
        int bottomMargin = (int) (printSetup.getMarginBottom() / scale);
        int topMargin = (int) (printSetup.getMarginTop() / scale);

        // Subreports get zero margins and render all sections except detail when they have no
        // data; the main report prints a blank page instead.
        xmlBuilder = xmlBuilder.a("name", reportName)
                .a("printOrder", printOrder)
                .a("whenNoDataType", isSubreport ? "AllSectionsNoDetail" : "BlankPage")
                .a("isTitleNewPage", "false")
                .a("isSummaryNewPage", "false")
                .a("pageWidth", Integer.toString((int) pageWidth))
                .a("pageHeight", Integer.toString((int) pageHeight))
                .a("orientation", printSetup.getPageOrientation())
                .a("leftMargin", isSubreport ? "0" : Integer.toString(leftMargin))
                .a("rightMargin", isSubreport ? "0" : Integer.toString(rightMargin))
                .a("bottomMargin", isSubreport ? "0" : Integer.toString(bottomMargin))
                .a("topMargin", isSubreport ? "0" : Integer.toString(topMargin))
                .a("columnWidth", Integer.toString((int) columnWidth))
                .a("columnCount", Integer.toString(columnCount))
                .a("columnSpacing", Integer.toString(columnSpacing))
                .e("property")
                .a("name", "ireport.scriptlethandling")
                .a("value", "0")
                .up()
                .e("property")
                .a("name", "ireport.encoding")
                .a("value", "UTF-8")
                .up()
                .e("import")
                .a("value", "java.util.*")
                .up()
                .e("import")
                .a("value", "net.sf.jasperreports.engine.*")
                .up()
                .e("import")
                .a("value", "net.sf.jasperreports.engine.data.*")
                .up()
                .e("import")
                .a("value", ImageUtilities.class.getName())
                .up()
                .e("import")
                .a("value", JRImageIcon.class.getName())
                .up()
                .e("import")
                .a("value", JRPrintContext.class.getName())
                .up()
                .e("import")
                .a("value", PrintSetup.class.getName())
                .up()
                .e("import")
                .a("value", HFFieldItem.class.getName())
                .up()
                .e("import")
                .a("value", HFSection.class.getName())
                .up()
                .e("import")
                .a("value", ImageIO.class.getName())
                .up()
                .e("parameter")
                .a("name", "JRPRINTCONTEXT")
                .a("class", JRPrintContext.class.getCanonicalName())
                .up();

        // Declares one String parameter per header and footer field item, named after the enum
        // constant, so header and footer text expressions can refer to them.
        for (HFFieldItem i : HFFieldItem.values()) {
            xmlBuilder = xmlBuilder.e("parameter")
                    .a("name", i.name())
                    .a("class", String.class.getName())
                    .up();
        }

        // Sections are appended in the order the JRXML schema requires: background, title, page
        // header, column header, then detail.
        tagWithEmptyBand("background");
        tagWithEmptyBand("title");
        pageHeader();
        tagWithEmptyBand("columnHeader");

        // The detail band is not stored in xmlBuilder; later methods find it with XPath and add
        // widget elements to it.
        XMLBuilder detailBandBuilder = xmlBuilder.e("detail").e("band").a("splitType", "Stretch");
        if (detailHeight != DETAIL_HEIGHT_NOT_SET) {
            detailBandBuilder.a("height", Integer.toString(detailHeight));
        }

        return this;
    }

    /**
     * Builds JRXML template fields.
     */
    public JRXMLTemplateBuilder buildFields(Iterable<? extends DFField> fields) {

        // Requires STARTED state and a non-null iterable; an empty iterable adds nothing.
        Preconditions.checkArgument(state == BuildState.STARTED);
        Preconditions.checkNotNull(fields, "fields");

        XMLBuilder b = null;
        String[] elements = {
            "field", "sortField", "variable", "filterExpression", "group", "background"
        };
        // Uses the first element in schema order that already exists as the insertion anchor;
        // xpathFind throws when nothing matches, which moves the search on to the next name.
        for (String eName : elements) {
            try {
                b = xmlBuilder.xpathFind("/jr:jasperReport/jr:" + eName, new JRNamespaceContext());
            } catch (XPathExpressionException e) {
                continue;
            }
            break;
        }
        // Each field is inserted before the previously inserted one, so the fields end up in
        // reverse iteration order, all ahead of the anchor as the schema requires.
        for (DFField f : fields) {
            b = elementBefore(b, "field")
                    .a("name", f.getId())
                    .a("class", JRPrintUtilities.getFieldClassName(f))
                    .e("fieldDescription").text("Field " + f.getName() + " in entity " + f.getEntity().getName()).up();
        }
        return this;
    }

    /**
     * Creates a new element with the given name and inserts it into the xml
     * document before the element pointed by the given builder. Afterwards,
     * it returns a new builder which points to the newly created element.
     *
     * @param b builder pointed to the sibling position; a new sibling element
     * is added before the element pointed by the builder "b" to match the
     * element order defined in the jasperreports xsd
     * (http://jasperreports.sourceforge.net/xsd/jasperreport.xsd)
     * @param name the name of the element to be created
     * @return the builder pointing to the new element, or null if it cannot be
     * created
     */
    public static XMLBuilder elementBefore(XMLBuilder b, String name) {

        try {
            // The element is created in the JasperReports namespace so it matches the rest of the
            // document.
            Element e = b.getDocument().createElementNS(
                    "http://jasperreports.sourceforge.net/jasperreports", name);

            // Inserts under b's parent directly before b's element; insertBefore returns the
            // inserted node.
            Node insertNode = b.up().getElement().insertBefore(e, b.
                    getElement());

            // XMLBuilder's public API only appends children, so its (Node, Node) constructor is
            // reached through reflection to wrap the inserted node; any reflection failure is
            // logged and null is returned.
            Constructor<XMLBuilder> ctor = XMLBuilder.class.getDeclaredConstructor(Node.class, Node.class);
            ctor.setAccessible(true);
            return ctor.newInstance(insertNode, null);
        } catch (InstantiationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IllegalAccessException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (InvocationTargetException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (NoSuchMethodException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (SecurityException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return null;
    }

    public JRXMLTemplateBuilder buildEnd() throws JRException {

        try {
            // Subreports are finished and compiled before this builder's own state check, so their
            // compiled reports are registered in the shared context before this report is closed.
            for (JRXMLTemplateBuilder b : subreportBuilders) {
                b.buildEnd();
                addSubreport(b);
            }

            Preconditions.checkArgument(state == BuildState.STARTED);
            state = BuildState.FINISHED;

            xmlBuilder.xpathFind("/jr:jasperReport/jr:detail", new JRNamespaceContext()).up();

            // Column footer and page footer come after detail in the schema order, so they are
            // appended only now.
            tagWithEmptyBand("columnFooter");
            pageFooter();
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
        return this;
    }

    /**
     * Serializes the finished subreport, rejects it with all validation messages joined by
     * newlines, then compiles it and registers the compiled report under its report name.
     */
    private void addSubreport(JRXMLTemplateBuilder tableBuilder) throws JRException {
        JRXMLTemplate template = new JRXMLTemplate(tableBuilder.toXMLString());
        List<String> messages = template.validate();
        if (!messages.isEmpty()) {
            throw new JRException("Print template validation errors: "
                    + Joiner.on('\n').join(messages));
        }
        try {
            JasperReport compiledTemplate = JRPrintUtilities.compileReport(
                    template.getValidXML());
            getPrintContextBuilder().addContextComponents(tableBuilder.
                    getReportName(), compiledTemplate);

        } catch (UnsupportedEncodingException ex) {
            throw new JRException(ex);
        }
    }

    /**
     * Creates a style definition based on the CFStyleEvaluator. A conditional
     * style is added for every bin of the expression set that defines any
     * formatting.
     * @param cfExprField
     * @param defaultFormat
     */
    public void addStyleDefinition(CFExpressionSetFieldBinding cfExprField,
            CFFormatter defaultFormat) {
        // Only the first definition for a display name is written; the name stays recorded even if
        // the XPath lookup below fails.
        if (!styleNames.add(cfExprField.getDisplayName())) {
            return;
        }
        try {
            // Styles must precede parameters in the schema, so the style is inserted before the
            // first parameter element.
            XMLBuilder b = xmlBuilder.xpathFind("/jr:jasperReport/jr:parameter",
                    new JRNamespaceContext());
            b = elementBefore(b, "style").a("name", cfExprField.getDisplayName());
            b = appendStyleAttrs(b, defaultFormat);

            for (CFBin bin : cfExprField.getExpressionSet().getBinSet().
                    getBins()) {
                CFFormatter binFormatter = bin.getFormatter();
                // Bins that set none of background, font or foreground change nothing, so no
                // conditional style is emitted for them.
                if (binFormatter.getBackground() == null
                        && binFormatter.getFont() == null
                        && binFormatter.getForeground() == null) {
                    continue;
                }
                String binName = bin.getDisplayName();
                String fieldValue = cfExprField.getField().getId();
                // The condition fetches the component registered as "FORMATTER_" plus the display
                // name from JRPRINTCONTEXT, casts it to CFStyleEvaluator and asks whether the
                // field value falls into this bin.
                b = b.e("conditionalStyle")
                        .e("conditionExpression")
                        .cdata("((" + CFStyleEvaluator.class.getName() + ") "
                                + "$P{JRPRINTCONTEXT}"
                                + ".getComponent(\"FORMATTER_" + cfExprField.getDisplayName()
                                + "\")).isValueFormattedByBin($F{" + fieldValue + "}, \"" + binName + "\")\n")
                        .up();
                b = b.e("style").a("isDefault", "false");
                b = appendStyleAttrs(b, binFormatter);
                // Climbs from the inner style through conditionalStyle back to the outer style, so
                // the next bin is appended at the same level.
                b = b.up().up();
            }
            b = b.up();
        } catch (XPathExpressionException ex) {
            LOG.log(Level.INFO, null, ex);
        }
    }

    /**
     * Writes only the attributes the formatter defines; a background also sets mode Opaque so the
     * color is painted.
     */
    private XMLBuilder appendStyleAttrs(XMLBuilder b, CFFormatter formatter) {

        if (formatter.getBackground() != null) {
            b = b.a("backcolor", toHexString(formatter.getBackground()))
                    .a("mode", "Opaque");
        }
        if (formatter.getForeground() != null) {
            b = b.a("forecolor", toHexString(formatter.getForeground()));
        }
        if (formatter.getFont() != null) {
            Font font = formatter.getFont();

            b = b.a("fontName", font.getName())
                    .a("fontSize", String.valueOf(font.getSize()))
                    .a("isBold", String.valueOf(font.isBold()))
                    .a("isItalic", String.valueOf(font.isItalic()));
        }
        return b;
    }

    @VisibleForTesting
    JRXMLTemplateBuilder buildDebugFrame(VisualWidgetHandle widgetData) {
        Preconditions.checkArgument(state == BuildState.STARTED);
        XMLBuilder b = null;
        try {
            Rectangle2D printLocation = widgetPrintLocation(widgetData);
            b = xmlBuilder.xpathFind("/jr:jasperReport/jr:detail/jr:band",
                    new JRNamespaceContext())
                    .e("rectangle").e("reportElement")
                    .a("x", String.valueOf((int) printLocation.getX()))
                    .a("y", String.valueOf((int) printLocation.getY()))
                    .a("width", String.valueOf((int) printLocation.getWidth()))
                    .a("height", String.valueOf((int) printLocation.getHeight()))
                    .a("forecolor", "#CCCCCC")
                    .a("key", widgetData.toString())
                    .a("mode", "Transparent")
                    .up()
                    .e("graphicElement")
                    .a("stretchType", "NoStretch")
                    .e("pen")
                    .a("lineWidth", "1");
            b = b.up().up().up();
        } catch (XPathExpressionException ex) {
            LOG.log(Level.INFO, null, ex);
        }
        return this;
    }

    /**
     * Adds a transparent, one-unit-wide rectangle with a zero-width pen spanning the given height
     * from the band's top, so the detail band content reaches that height.
     */
    private JRXMLTemplateBuilder buildWrapRectangle(int height) {
        Preconditions.checkArgument(state == BuildState.STARTED);

        XMLBuilder b = null;
        try {
            b = xmlBuilder.xpathFind("/jr:jasperReport/jr:detail/jr:band",
                    new JRNamespaceContext())
                    .e("rectangle").e("reportElement")
                    .a("x", "0")
                    .a("y", "0")
                    .a("width", "1")
                    .a("height", String.valueOf(height))
                    .a("forecolor", "#CCCCCC")
                    .a("key", "Height consumer")
                    .a("mode", "Transparent")
                    .up()
                    .e("graphicElement")
                    .a("stretchType", "NoStretch")
                    .e("pen")
                    .a("lineWidth", "0");
            b = b.up().up().up();
        } catch (XPathExpressionException ex) {
            LOG.log(Level.INFO, null, ex);
        }
        return this;
    }

    /**
     * Shrinks the widget's scene rectangle by its border on every side: position (10, 20), size
     * 100 x 50, border 2 gives (12, 22) with size 96 x 46.
     */
    public Rectangle2D widgetPrintLocation(VisualWidgetHandle widgetData) {
        Rectangle scenePosition = Widgets.getWidgetScenePosition(widgetData);
        int borderSize = widgetData.getBorderSize();
        return new Rectangle(
                scenePosition.x + borderSize,
                scenePosition.y + borderSize,
                scenePosition.width - 2 * borderSize,
                scenePosition.height - 2 * borderSize);
    }

    public void printModelNodes(WidgetContainer printableView) throws JRException {
        // Only the main report has a known detail height, so only it gets the height-holding
        // rectangle.
        if (detailHeight != DETAIL_HEIGHT_NOT_SET) {
            buildWrapRectangle(detailHeight);
        }

        for (VisualWidgetHandle widgetData : printableView.getWidgets(true)) {
            IJCWidget widget = widgetData.getWidget();
            // Widgets without a JRPrintable in their lookup are skipped and leave nothing in the
            // template.
            JRPrintable printable = widget.getLookup().lookup(JRPrintable.class);
            if (printable != null) {
                LOG.log(Level.FINE, "Printing {0}", printable);
                // The debug frame is added before the widget's own elements.
                if (Boolean.getBoolean(JRXMLTemplateBuilder.class.getName())) {
                    buildDebugFrame(widgetData);
                }
                Rectangle2D printLocation = widgetPrintLocation(widgetData);
                printable.getTemplate(this, printLocation, false);
            }
        }

        // Nested containers are walked recursively, so their widgets are added to this same detail
        // band.
        for (WidgetContainer view : printableView.getContainers(true)) {
            printModelNodes(view);
        }

    }

    /**
     *
     * @param builder
     * @param rectangle location of the report element
     * @return builder for report element attribute list => x, y, with and
     * height are set
     */
    public XMLBuilder addReportElement(XMLBuilder builder,
            Rectangle2D rectangle) {

        return addReportElement(builder, rectangle, null, null);
    }

    /**
     * Returns the builder positioned on the new reportElement, not its parent, so callers must
     * call up(); coordinates are truncated, so 12.7 becomes 12.
     */
    public XMLBuilder addReportElement(XMLBuilder builder,
            Rectangle2D rectangle, Color foreColor, Color backColor) {
        builder = builder.e("reportElement")
                .a("x", String.valueOf((int) rectangle.getX()))
                .a("y", String.valueOf((int) rectangle.getY()))
                .a("width", String.valueOf((int) rectangle.getWidth()))
                .a("height", String.valueOf((int) rectangle.getHeight()))
                .a("positionType", "Float")
                .a("mode", "Opaque");
        if (foreColor != null) {
            builder = builder.a("forecolor", toHexString(foreColor));
        }
        if (backColor != null) {
            builder = builder.a("backcolor", toHexString(backColor));
        }

        return builder;
    }

    /**
     * Returns the builder unchanged for a null font; otherwise adds a font child and returns the
     * same parent. The family name is used here, whereas style definitions use the font name.
     */
    public XMLBuilder addFont(XMLBuilder builder, Font font) {
        if (font == null) {
            return builder;
        }
        return builder.e("font")
                .a("fontName", font.getFamily())
                .a("size", String.valueOf(font.getSize()))
                .a("isBold", String.valueOf(font.isBold()))
                .a("isItalic", String.valueOf(font.isItalic()))
                .up();
    }

    public String createNewParamName() {
        return printContextBuilder.createNewParamName();
    }

    /**
     * Serializes the whole document and logs it at FINE; transformer failures become JRException.
     */
    String toXMLString() throws JRException {
        try {
            StringWriter sw = new StringWriter();
            toWriter(sw);
            LOG.fine("-----------------JRXML PRINT TEMPLATE--------------------");
            LOG.fine(sw.toString());
            return sw.toString();
        } catch (TransformerException ex) {
            throw new JRException(ex);
        }
    }

    /**
     *
     * @param reportName
     * @param entity
     * @param position logic position of subreport in the main report
     * @throws JRException
     */
    public void printSubreportSection(String reportName, DFEntity entity,
            Rectangle2D position, int maxReportCount) throws JRException {

        // Adds a subreport element to the detail band whose data comes from the main data source's
        // edge data source for this entity and report name.
        try {

            String dataSourceExpr = "((com.im.ijc.jrprinting.datasource.MainReportDataSource)"
                    + "($P{REPORT_DATA_SOURCE})).getEdgeDatasource(\"" + entity.
                    getId() + "\", \"" + reportName + "\")";
            String subreportExpr = "$P{JRPRINTCONTEXT}.getReport(\""
                    + reportName + "\")";

            XMLBuilder b = getXMLBuilder().
                    xpathFind("/jr:jasperReport/jr:detail/jr:band",
                            new JRNamespaceContext()).
                    e("subreport").a("isUsingCache", "true");
            b = addReportElement(b, position).up();
            // The subreport receives a new HashMap built from the parent's parameter map, so it
            // also receives JRPRINTCONTEXT.
            b = b.e("parametersMapExpression").
                    text("new HashMap($P{REPORT_PARAMETERS_MAP})").up();
            // A negative count registers nothing; otherwise the count is stored in the shared
            // context under the entity id plus the MAX_REPORT_COUNT suffix.
            if (maxReportCount >= 0) {
                getPrintContextBuilder().addContextComponents(entity.getId() + MAX_REPORT_COUNT, maxReportCount);
            }
            b = b.e("dataSourceExpression").text(dataSourceExpr).up();
            // Child order reportElement, parametersMapExpression, dataSourceExpression,
            // subreportExpression follows the schema.
            b.e("subreportExpression")
                    .a("class", JasperReport.class.getCanonicalName())
                    .text(subreportExpr).up().up();

        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    public void createRowOrColumnHeaderTemplate(String text,
            int hAlign, int vAlign,
            Font font, Color bgColor,
            Rectangle2D position,
            boolean inColumnSection) throws JRException {
        try {
            XMLBuilder b = getXMLBuilder().
                    xpathFind("/jr:jasperReport/jr:"
                            + (inColumnSection ? "columnHeader" : "detail") + "/jr:band",
                            new JRNamespaceContext());
            // The column header band grows to fit its tallest header: from "0", a header 18 high
            // sets 18 and a later header 15 high leaves 18.
            if (inColumnSection) {
                String height = b.getElement().getAttribute("height");
                int newHeight = (int) position.getHeight();
                int h = height != null ? Integer.parseInt(height) : 0;
                if (newHeight > h) {
                    b = b.a("height", String.valueOf(newHeight));
                }
            }

            b = b.e("staticText");
            // Headers without a color get a fixed light background so they stand apart from data
            // cells.
            if (bgColor == null) {
                bgColor = new Color(241, 235, 231);
            }
            b = addReportElement(b, position, null, bgColor).up();
            b.e("box").a("leftPadding", "1").a("rightPadding", "1").
                    e("pen").a("lineStyle", "Solid").a("lineColor", "#000000")
                    .a("lineWidth", "1").up().up();

            b = b.e("textElement").
                    a("textAlignment", JRXMLConstants.getJRXMLHorizontalAlignmentFromSwingConstant(hAlign)).
                    a("verticalAlignment", JRXMLConstants.getJRXMLVerticalAlignmentFromSwingConstant(vAlign));
            b = addFont(b, font);
            // Climbs from textElement to staticText, adds the text and returns two levels up to
            // the band.
            b = b.up().
                    e("text").
                    text(text).
                    up(2);
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    /**
     * Draw an element defined by the render into the cell box
     *
     * @param renderer
     * @param field the field printed in the cell
     * @param framePosition current position
     * @param lineWidthTop
     * @param lineWidthLeft
     * @param lineWidthBottom
     * @param lineWidthRight
     */
    public void createCellTemplate(TableCellRenderer renderer,
            DFField field,
            Rectangle2D framePosition,
            double lineWidthTop,
            double lineWidthLeft,
            double lineWidthBottom,
            double lineWidthRight) throws JRException {
        // Cells are printable only when the renderer is a Lookup.Provider whose lookup holds a
        // JRPrintable; otherwise a warning names the field and the cell is left empty.
        Lookup.Provider lookupProvider = (renderer instanceof Lookup.Provider)
                ? (Lookup.Provider) renderer : null;
        if (lookupProvider == null) {
            LOG.log(Level.WARNING,
                    "Cannot print {0} in sheet widget. Unsupported renderer.",
                    field.getName());
            return;
        }
        JRPrintable printable = lookupProvider.getLookup().lookup(
                JRPrintable.class);
        if (printable == null) {
            LOG.log(Level.WARNING,
                    "Cannot print {0} in sheet widget. Renderer does not provide print support.",
                    field.getName());
            return;
        }
        LOG.log(Level.FINE, "IJCWidgetRenderer for field {0} is {1}",
                new Object[]{field.getId(), renderer});
        printable.getTemplate(this, framePosition, lineWidthTop, lineWidthLeft,
                lineWidthBottom, lineWidthRight);
    }

    /**
     * When any side is wider than zero, all four pens are written with their own widths, so a zero
     * side still gets a pen of width 0.0; otherwise only the padding is set. Returns the builder
     * passed in.
     */
    public static XMLBuilder createBoxTemplate(XMLBuilder b,
            double lineWidthTop, double lineWidthLeft, double lineWidthBottom,
            double lineWidthRight) {
        if (lineWidthTop > 0d || lineWidthLeft > 0d || lineWidthBottom > 0d
                || lineWidthRight > 0d) {
            b = b.e("box").a("leftPadding", "1").a("rightPadding", "1").
                    e("topPen").
                    a("lineStyle", "Solid").
                    a("lineColor", "#000000").
                    a("lineWidth", Double.toString(lineWidthTop)).
                    up().e("leftPen").a("lineStyle", "Solid").
                    a("lineColor", "#000000").
                    a("lineWidth", Double.toString(lineWidthLeft)).
                    up().e("bottomPen").a("lineStyle", "Solid").
                    a("lineColor", "#000000").
                    a("lineWidth", Double.toString(lineWidthBottom)).
                    up().e("rightPen").a("lineStyle", "Solid").
                    a("lineColor", "#000000").
                    a("lineWidth", Double.toString(lineWidthRight)).
                    up().up();
        } else {
            b = b.e("box").a("leftPadding", "1").a("rightPadding", "1").
                    up();
        }
        return b;
    }

    public void toWriter(Writer w) throws TransformerException {
        Properties outputProperties = new Properties();
// Explicitly identify the output as an XML document
        outputProperties.put(javax.xml.transform.OutputKeys.METHOD, "xml");
// Pretty-print the XML output
        outputProperties.put(javax.xml.transform.OutputKeys.INDENT, "yes");
// Omit the XML declaration header
        outputProperties.put(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
// Specify how many space characters to use for indentation
        outputProperties.put("{http://xml.apache.org/xslt}indent-amount", "2");

        xmlBuilder.toWriter(w, outputProperties);
    }

    /**
     * Appends an empty section with a zero-height band and returns to the root, keeping the
     * schema's section order intact.
     */
    private JRXMLTemplateBuilder tagWithEmptyBand(String tagName) {
        xmlBuilder = xmlBuilder.e(tagName)
                .e("band")
                .a("height", "0")
                .a("splitType", "Stretch")
                .up()
                .up();
        return this;
    }

    private JRXMLTemplateBuilder pageHeader() throws JRException {

        return pageHeaderOrFooter(HFType.HEADER);
    }

    private JRXMLTemplateBuilder pageFooter() throws JRException {

        return pageHeaderOrFooter(HFType.FOOTER);
    }

    /**
     * Band height comes from the header/footer configuration, unscaled: 30 at scale 0.75 gives 40.
     * Subreports and zero heights get an empty band.
     */
    private JRXMLTemplateBuilder pageHeaderOrFooter(HFType type) throws JRException {

        int height = (int) (printSetup.getHFConfiguration().getHeight(
                type) / scale);
        if (isSubreport || height == 0) {
            return tagWithEmptyBand(type.getTagName());
        }
        // xmlBuilder points to the band while the sections are added and is returned to the root
        // afterwards.
        xmlBuilder = xmlBuilder.e(type.getTagName())
                .e("band")
                .a("height", String.valueOf(height))
                .a("splitType", "Stretch");

        for (HFSection s : type.getSections()) {
            getTemplate(s);
        }
        xmlBuilder = xmlBuilder.up().up();
        return this;
    }

    /**
     * Drops the alpha channel and prefixes "#"; red (255, 0, 0) gives "#ff0000".
     */
    private static String toHexString(Color color) {
        return "#" + Integer.toHexString(color.getRGB() & 0x00ffffff);
    }

    private void getTemplate(HFSection section) throws JRException {
        try {
            HFConfiguration hfConfig = printSetup.getHFConfiguration();
            // Empty sections add nothing to the band.
            if (hfConfig.isEmpty(section)) {
                return;
            }
            XMLBuilder b = getXMLBuilder().
                    xpathFind(
                            "/jr:jasperReport/jr:" + section.getType().
                            getTagName() + "/jr:band",
                            new JRNamespaceContext());
            // Every section spans the full unscaled printable width from x 0; only the horizontal
            // alignment separates left, center and right sections.
            int width = (int) (getPrintSetup().getPrintableWidth() / scale);
            int configHeight = (int) (hfConfig.getHeight(section) / scale);

            if (hfConfig.containsImage(section)) {
                String expr;
                JRImageIcon imageIcon;
                List<HFItem> config = hfConfig.getItems(section);

                // A custom image path comes from a user preference; backslashes are turned into
                // forward slashes so the path can sit inside the Java string literal of the
                // expression.
                if (config.contains(HFFieldItem.LOGO_CUSTOM)) { // load custom image
                    String customImage = HFConfigManager.getCustomImageUserPreference();
                    imageIcon = new JRImageIcon(customImage);
                    expr = "ImageIO.read(new File(\"" + customImage.replace('\\', '/') + "\"))";
                } else { // default logo
                    // Which bundled logo is used depends on whether that logo item is in the
                    // section's items.
                    String logo = config.contains(HFFieldItem.CHEMAXON_LOGO)
                            ? "logo-tran.png" : "logo-tran-bw.png";
                    imageIcon = new JRImageIcon(ImageUtilities.
                            loadImage("com/chemaxon/df/ui/printing/resources/"
                            + logo));
                    expr = "ImageUtilities.loadImage(\""
                            + "com/chemaxon/df/ui/printing/resources/"
                            + logo + "\")";
                }
                // The icon is only used to size the element, and its unscaled height is capped by
                // the section height: icon 40 at scale 0.5 gives 80, capped to a configured 60.
                int height = (int) (imageIcon.getIconHeight() / scale);
                if (height > configHeight) {
                    height = configHeight;
                }

                b.e("image").a("scaleImage", "RetainShape")
                        .a("evaluationTime", "Now").a("hAlign", toHAlignConstant(
                        section.getAlignInDoc())).
                        e("reportElement").
                        a("mode", "Transparent").
                        a("x", "0").a("y", "0").
                        a("width", String.valueOf(width)).
                        a("height", String.valueOf(height)).
                        up().
                        e("graphicElement").
                        a("stretchType", "NoStretch").
                        up().
                        e("imageExpression").
                        a("class", "java.awt.Image").
                        cdata(expr).
                        up().
                        up();
            } else {
                // Joins each item's text expression with " + " into one String expression
                // evaluated when the band is filled.
                String expr = Joiner.on(" + ").join(Iterables.transform(
                        hfConfig.getItems(section), new Function<HFItem, String>() {
                    @Override
                    public String apply(HFItem input) {
                        return input.getTextFieldExpression();
                    }
                }));

                b.e("textField")
                        .a("evaluationTime", "Now")
                        .e("reportElement")
                        .a("mode", "Transparent")
                        .a("x", "0").a("y", "0").
                        a("width", String.valueOf(width)).
                        a("height", String.valueOf(configHeight)).
                        up().
                        e("textElement").
                        a("textAlignment", toHAlignConstant(section.
                                        getAlignInDoc())).
                        e("font").
                        a("fontName", "SansSerif").
                        a("size", String.valueOf((int) (DEFAULT_FONT_SIZE / scale))).
                        up().
                        up().
                        e("textFieldExpression").
                        a("class", String.class.getName()).
                        cdata(expr).
                        up().
                        up();
            }
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    /**
     * Maps the section alignment 0, 1, 2 to Left, Center, Right; any other value throws
     * IllegalArgumentException.
     */
    private static String toHAlignConstant(int alignInDoc) {
        switch (alignInDoc) {
            case 0:
                return "Left";
            case 1:
                return "Center";
            case 2:
                return "Right";
            default:
                throw new IllegalArgumentException("Unknown alignement: " + alignInDoc);
        }
    }
}
