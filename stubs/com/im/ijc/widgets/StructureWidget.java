// Stand-in for the host application's structure widget, written from the print module's callers.
// A chemical structure renderer is not rebuilt: it draws the structure's text into the area.
package com.im.ijc.widgets;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.im.ijc.jrprinting.renderer.MolRenderer;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Shows a structure field. Its printable writes an image whose MolRenderer draws the row's
 * structure with this widget as the renderer.
 */
public final class StructureWidget implements IJCWidget, JRPrintable, IJCWidgetPrintRenderer {

    private final DFField field;
    private final Font font;

    public StructureWidget(DFField field, Font font) {
        this.field = field;
        this.font = font;
    }

    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    @Override
    public AbstractWidget toFormsModel() {
        return new AbstractWidget(Collections.singletonList(new FieldReference(field.getEntity().getId(), field.getId())));
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException {
        String key = builder.createNewParamName();
        builder.getPrintContextBuilder().addContextComponents(key, this);
        try {
            XMLBuilder b = builder.getXMLBuilder()
                    .xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).e("image").a("scaleImage", "Clip");
            b = builder.addReportElement(b, pageFormat).up();
            b.e("imageExpression").cdata("$F{" + field.getId() + "} == null ? null : new " + MolRenderer.class.getName()
                    + "($P{JRPRINTCONTEXT}.getComponent(\"" + key + "\"), $F{" + field.getId() + "}, "
                    + (int) pageFormat.getWidth() + ", " + (int) pageFormat.getHeight() + ")");
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, double topMargin,
            double bottomMargin, double leftMargin, double rightMargin) throws JRException {
        getTemplate(builder, pageFormat, false);
    }

    /**
     * Draws a frame and the structure's text, centred in the area.
     */
    @Override
    public void render(Graphics2D g2d, Rectangle2D area, Object value) {
        g2d.setColor(Color.GRAY);
        g2d.draw(new Rectangle2D.Double(area.getX() + 1, area.getY() + 1, area.getWidth() - 2, area.getHeight() - 2));
        g2d.setColor(Color.BLACK);
        g2d.setFont(font);
        FontMetrics metrics = g2d.getFontMetrics();
        String text = String.valueOf(value);
        g2d.drawString(text, (float) (area.getCenterX() - metrics.stringWidth(text) / 2d),
                (float) (area.getCenterY() + metrics.getAscent() / 2d));
    }
}
