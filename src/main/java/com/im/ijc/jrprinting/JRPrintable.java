/*
 * Contract for objects that contribute to a JRXML template through a builder for a given page
 * area, with either a page-number flag or four explicit margins.
 */
package com.im.ijc.jrprinting;

import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;

public interface JRPrintable {
    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException;

    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D pageFormat, double topMargin, double bottomMargin, double leftMargin, double rightMargin) throws JRException;
}
