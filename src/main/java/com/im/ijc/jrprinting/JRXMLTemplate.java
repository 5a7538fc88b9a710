/*
 * Parses a generated JRXML report into a dom4j document, checks that its detail band and columns
 * fit the page, and serializes it back. Measurements are read with a small path syntax (element
 * path, then '$', then attribute name) through XPath queries that rely on the 'jr' namespace
 * prefix registered when the class loads. validate gathers the page, margin and band sizes into a
 * TemplateInfo and turns each failed check into a localized message. While gathering, it may write
 * a detail band height into the document, so getValidXML returns different text after validate has
 * run.
 */
package com.im.ijc.jrprinting;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.design.JRValidationException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;
import org.openide.util.NbBundle;

public final class JRXMLTemplate {

    private static final Logger LOG = Logger.getLogger(JRXMLTemplate.class.getName());

    static {
        // Adds the 'jr' prefix to the XPath namespace map of the shared dom4j factory. Existing
        // entries are copied first so other prefixes stay registered, and a null map starts an
        // empty one; every document built through this factory afterwards sees the prefix.
        Map<String, String> origNsUris = DocumentFactory.getInstance().getXPathNamespaceURIs();
        Map<String, String> nsUris = origNsUris != null ? Maps.newHashMap(origNsUris) : Maps.<String, String>newHashMap();
        nsUris.put("jr", "http://jasperreports.sourceforge.net/jasperreports");
        DocumentFactory.getInstance().setXPathNamespaceURIs(nsUris);
    }

    private final Document template;

    /**
     * A parse failure logs the whole XML at FINE and the exception at INFO, then is rethrown as
     * JRValidationException carrying the parser's message.
     */
    public JRXMLTemplate(String xml) throws JRValidationException {
        try {
            SAXReader reader = new SAXReader();
            template = reader.read(new StringReader(xml));
        } catch (DocumentException ex) {
            LOG.log(Level.FINE, xml);
            LOG.log(Level.INFO, null, ex);
            throw new JRValidationException(ex.getMessage(), ex);
        }
    }

    public String getValidXML() {
        return template.asXML();
    }

    public List<String> validate() {
        return getTemplateInfo().validate();
    }

    /**
     * Holds the integer measurements of one template, with any missing attribute read as zero.
     */
    private static final class TemplateInfo {

        private final int columnWidth;
        private final int requiredWidth;
        private final int detailHeight;
        private final int requiredHeight;
        private final int pageWidth;
        private final int leftMargin;
        private final int rightMargin;
        private final int columnSpacing;
        private final int columnCount;
        private final int pageHeight;
        private final int topMargin;
        private final int pageHeaderHeight;
        private final int columnHeaderHeight;
        private final int columnFooterHeight;
        private final int pageFooterHeight;
        private final int bottomMargin;

        private TemplateInfo(int columnWidth, int requiredWidth, int detailHeight, int requiredHeight, int pageWidth, int leftMargin, int rightMargin, int columnSpacing, int columnCount, int pageHeight, int topMargin, int pageHeaderHeight, int columnHeaderHeight, int columnFooterHeight, int pageFooterHeight, int bottomMargin) {
            this.columnWidth = columnWidth;
            this.requiredWidth = requiredWidth;
            this.detailHeight = detailHeight;
            this.requiredHeight = requiredHeight;
            this.pageWidth = pageWidth;
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            this.columnSpacing = columnSpacing;
            this.columnCount = columnCount;
            this.pageHeight = pageHeight;
            this.topMargin = topMargin;
            this.pageHeaderHeight = pageHeaderHeight;
            this.columnHeaderHeight = columnHeaderHeight;
            this.columnFooterHeight = columnFooterHeight;
            this.pageFooterHeight = pageFooterHeight;
            this.bottomMargin = bottomMargin;
        }

        /**
         * Runs four independent checks and adds one message per failure, so an empty list means
         * the template fits. The checks are: the widest detail element within the column width,
         * the lowest detail element within the detail height, the columns across the page width,
         * and the detail band within the height left by the margins and the header and footer
         * bands.
         */
        private List<String> validate() {
            List<String> messages = Lists.newArrayList();
            if (requiredWidth > columnWidth) {
                messages.add(
                        NbBundle.getMessage(JRXMLTemplate.class, "MSG_template_invalidWidth", columnWidth, requiredWidth));
            }
            if (requiredHeight > detailHeight) {
                messages.add(
                        NbBundle.getMessage(JRXMLTemplate.class, "MSG_template_invalidHeight", detailHeight, requiredHeight));
            }
            // The columns, the gaps between them and both margins must fit the page width. For
            // example, margins of 20 and 20, two columns of 270 and a spacing of 10 need 20 + 540
            // + 10 + 20 = 590, which fits a page width of 595.
            if ((leftMargin + columnCount * columnWidth + (columnCount - 1) * columnSpacing + rightMargin) > pageWidth) {
                messages.add(NbBundle.getMessage(JRXMLTemplate.class, "MSG_template_invalidWidth2", pageWidth, leftMargin, rightMargin, columnWidth, columnCount, columnSpacing));
            }
            // For example, a page height of 842 with margins of 20 and 20, a page header of 30, a
            // column header of 20, a column footer of 0 and a page footer of 30 leaves 722 for the
            // detail band.
            if (detailHeight > pageHeight - topMargin - pageHeaderHeight - columnHeaderHeight - columnFooterHeight - pageFooterHeight - bottomMargin) {
                messages.add(NbBundle.getMessage(JRXMLTemplate.class, "MSG_template_invalidHeight2", pageHeight, topMargin, pageHeaderHeight, columnHeaderHeight, detailHeight, columnFooterHeight, pageFooterHeight, bottomMargin));
            }
            return messages;
        }
    }

    private TemplateInfo getTemplateInfo() {
        // Absent attributes and absent bands both read as zero, so a template without a page
        // header counts it as height 0.
        DefaultElement root = (DefaultElement) template.getRootElement();
        int detailHeight = getAttributeIntByPath("jr:detail/jr:band$height", root);
        int pageHeaderHeight = getAttributeIntByPath("jr:pageHeader/jr:band$height", root);
        int pageFooterHeight = getAttributeIntByPath("jr:pageFooter/jr:band$height", root);
        int columnHeaderHeight = getAttributeIntByPath("jr:columnHeader/jr:band$height", root);
        int columnFooterHeight = getAttributeIntByPath("jr:columnFooter/jr:band$height", root);
        int pageHeight = getAttributeIntByPath("$pageHeight", root);
        int topMargin = getAttributeIntByPath("$topMargin", root);
        int bottomMargin = getAttributeIntByPath("$bottomMargin", root);
        int leftMargin = getAttributeIntByPath("$leftMargin", root);
        int rightMargin = getAttributeIntByPath("$rightMargin", root);
        int pageWidth = getAttributeIntByPath("$pageWidth", root);
        int columnWidth = getAttributeIntByPath("$columnWidth", root);
        int columnSpacing = getAttributeIntByPath("$columnSpacing", root);
        int columnCount = getAttributeIntByPath("$columnCount", root);
        int requiredHeight = 0;
        int requiredWidth = 0;
        // The required size is the extent of the detail elements measured from the band's origin,
        // taken as the largest y + height and the largest x + width. For example, elements at y 0
        // with height 15 and at y 15 with height 20 require 35.
        List<DefaultElement> detailElements = getBandElements(root, "jr:detail");
        for (DefaultElement item : detailElements) {
            int h = getAttributeIntByPath("$height", item);
            int w = getAttributeIntByPath("$width", item);
            int x = getAttributeIntByPath("$x", item);
            int y = getAttributeIntByPath("$y", item);
            if (y + h > requiredHeight) {
                requiredHeight = y + h;
            }
            if (x + w > requiredWidth) {
                requiredWidth = x + w;
            }
        }
        // A detail height of zero or one that is missing is replaced by the required height and
        // written back into the document when it has a detail band.
        if (detailHeight == 0) {
            DefaultElement bandDetail = getElementByPath("jr:detail/jr:band", root);
            detailHeight = requiredHeight;
            if (bandDetail != null) {
                bandDetail.addAttribute("height", String.valueOf(detailHeight));
            }
        }
        return new TemplateInfo(columnWidth, requiredWidth, detailHeight, requiredHeight, pageWidth, leftMargin, rightMargin, columnSpacing, columnCount, pageHeight, topMargin, pageHeaderHeight, columnHeaderHeight, columnFooterHeight, pageFooterHeight, bottomMargin);
    }

    /**
     * Gathers the reportElement children of text fields, static texts, images, rectangles and
     * subreports in the band; elements of other kinds do not count toward the required size. The
     * list is grouped by kind rather than kept in document order, which does not matter because
     * only maxima are taken.
     */
    private static List<DefaultElement> getBandElements(DefaultElement root, String band) {
        List<DefaultElement> bandElements = Lists.newArrayList();
        bandElements.addAll(getNodeListByPath(band + "/jr:band/jr:textField/jr:reportElement", root));
        bandElements.addAll(getNodeListByPath(band + "/jr:band/jr:staticText/jr:reportElement", root));
        bandElements.addAll(getNodeListByPath(band + "/jr:band/jr:image/jr:reportElement", root));
        bandElements.addAll(getNodeListByPath(band + "/jr:band/jr:rectangle/jr:reportElement", root));
        bandElements.addAll(getNodeListByPath(band + "/jr:band/jr:subreport/jr:reportElement", root));
        return bandElements;
    }

    /**
     * An absent attribute or element gives 0, and a value that is not a plain integer, such as
     * "10.5", throws NumberFormatException.
     */
    private static int getAttributeIntByPath(String path, DefaultElement element) {
        String value = getAttributeByPath(path, element);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Splits the path at the first '$'. "jr:detail/jr:band$height" reads the height attribute of
     * the first matching band, while "$pageWidth" reads the attribute from the given element
     * itself. A path with no '$' is rejected, and a missing element or attribute gives null.
     */
    private static String getAttributeByPath(String path, DefaultElement element) {
        if (path.indexOf('$') < 0) {
            throw new IllegalArgumentException("Invalid path format for getAttributeByPath. Missing attribute name.");
        }
        String attributeName = path.substring(path.indexOf('$') + 1);
        String pathOnly = path.substring(0, path.indexOf('$'));
        DefaultElement found;
        if (pathOnly.length() > 0) {
            found = getElementByPath(pathOnly, element);
        } else {
            found = element;
        }
        if (found != null) {
            return found.attributeValue(attributeName);
        }
        return null;
    }

    private static DefaultElement getElementByPath(String path, DefaultElement element) {
        List<DefaultElement> found = getNodeListByPath(path, element);
        // When several elements match the path, only the first one counts.
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<DefaultElement> getNodeListByPath(String path, DefaultElement element) {
        // Evaluates the XPath relative to the given element; matched attributes, text and other
        // non-element nodes are dropped, and a null result becomes an empty list.
        List<Node> nodes = element.selectNodes(path);
        if (nodes == null) {
            return Collections.emptyList();
        }
        List<DefaultElement> elements = new ArrayList<DefaultElement>();
        for (Node node : nodes) {
            if (node instanceof DefaultElement) {
                elements.add((DefaultElement) node);
            }
        }
        return elements;
    }
}
