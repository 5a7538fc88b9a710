/*
 * Contract for writing a table header into a JRXML builder, using the given font, page area and
 * page-number flag.
 */
package com.im.ijc.jrprinting;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;

public interface JRPrintableTableHeader {
    void createHeaderTemplate(JRXMLTemplateBuilder builder, Font printFont, Rectangle2D pageFormat, boolean printPageNumbers) throws JRException;
}
