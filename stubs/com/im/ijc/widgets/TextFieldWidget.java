// Stand-in for the host application's text-field widget, written from the print module's callers.
package com.im.ijc.widgets;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.jrprinting.CFStyleEvaluator;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Shows one field's value, optionally in the colours of its conditional formatting. Its printable
 * writes a textField for the field into the detail band; as a table cell it draws the cell's box.
 */
public final class TextFieldWidget implements IJCWidget, JRPrintable {

    private final DFField field;
    private final Font font;
    private final CFExpressionSetFieldBinding formatting;

    public TextFieldWidget(DFField field, Font font) {
        this(field, font, null);
    }

    /**
     * @param formatting the conditional formatting of the field's values, or null
     */
    public TextFieldWidget(DFField field, Font font, CFExpressionSetFieldBinding formatting) {
        this.field = field;
        this.font = font;
        this.formatting = formatting;
    }

    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    @Override
    public AbstractWidget toFormsModel() {
        return new AbstractWidget(Collections.singletonList(
                new FieldReference(field.getEntity().getId(), field.getId())));
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException {
        writeTextField(builder, pageFormat, 0, 0, 0, 0);
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, double topMargin,
            double bottomMargin, double leftMargin, double rightMargin) throws JRException {
        writeTextField(builder, pageFormat, topMargin, leftMargin, bottomMargin, rightMargin);
    }

    private void writeTextField(JRXMLTemplateBuilder builder, Rectangle2D location, double top,
            double left, double bottom, double right) throws JRException {
        try {
            XMLBuilder b = builder.getXMLBuilder()
                    .xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext())
                    .e("textField").a("textAdjust", "StretchHeight").a("isBlankWhenNull", "true");
            b = builder.addReportElement(b, location);
            if (formatting != null) {
                // The style's conditions ask the evaluator registered under this name.
                builder.addStyleDefinition(formatting, new CFFormatter(null, Color.BLACK, null));
                builder.getPrintContextBuilder().addContextComponents("FORMATTER_" + formatting.getDisplayName(),
                        new CFStyleEvaluator(formatting.getExpressionSet()));
                b = b.a("style", formatting.getDisplayName());
            }
            b = JRXMLTemplateBuilder.createBoxTemplate(b.up(), top, left, bottom, right);
            b = builder.addFont(b.e("textElement"), font).up();
            b.e("textFieldExpression").cdata("$F{" + field.getId() + "}");
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }
}
