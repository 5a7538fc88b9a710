/*
 * Runs the command line options for the PDF font and encoding and checks that they become
 * JasperReports default properties in the shared DefaultJasperReportsContext.
 */
package com.im.ijc.jrprinting;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPropertiesUtil;

import org.junit.Test;
import org.netbeans.api.sendopts.CommandLine;

import static org.junit.Assert.assertEquals;

public class PrintOptionsProcessorTest {

    @Test
    public void theCommandLineSetsThePdfFontAndEncoding() throws Exception {
        CommandLine.getDefault().process("--pdfFontName", "Courier", "--pdfEncoding", "Cp1250");

        JRPropertiesUtil props = JRPropertiesUtil.getInstance(DefaultJasperReportsContext.getInstance());
        assertEquals("Courier", props.getProperty("net.sf.jasperreports.default.pdf.font.name"));
        assertEquals("Cp1250", props.getProperty("net.sf.jasperreports.default.pdf.encoding"));
    }

    @Test
    public void anOptionGivenAloneKeepsTheOtherOne() throws Exception {
        JRPropertiesUtil props = JRPropertiesUtil.getInstance(DefaultJasperReportsContext.getInstance());
        // The context is shared between tests, so the font name is read first instead of being
        // assumed. The check is only that giving the encoding alone leaves that name unchanged.
        String fontName = props.getProperty("net.sf.jasperreports.default.pdf.font.name");

        CommandLine.getDefault().process("--pdfEncoding", "Cp1257");

        assertEquals("Cp1257", props.getProperty("net.sf.jasperreports.default.pdf.encoding"));
        assertEquals(fontName, props.getProperty("net.sf.jasperreports.default.pdf.font.name"));
    }
}
