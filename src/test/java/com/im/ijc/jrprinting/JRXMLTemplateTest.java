/*
 * Checks that JRXMLTemplate.validate reports a detail element that reaches past the column width,
 * and reports nothing otherwise. The template is a one-column page built from a string in which
 * only the element's width changes.
 */
package com.im.ijc.jrprinting;

import java.util.List;

import org.junit.Test;
import org.openide.util.NbBundle;

import static org.junit.Assert.assertEquals;

public class JRXMLTemplateTest {

    /**
     * The column is 300 wide and the text field starts at x 10, so its right edge is 10 plus
     * elementWidth.
     */
    private static List<String> validate(int elementWidth) throws Exception {
        return new JRXMLTemplate("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
                + " pageWidth=\"595\" pageHeight=\"842\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\""
                + " bottomMargin=\"20\" columnWidth=\"300\" columnCount=\"1\" columnSpacing=\"0\">"
                + "<detail><band height=\"50\"><textField><reportElement x=\"10\" y=\"0\" width=\"" + elementWidth
                + "\" height=\"20\"/></textField></band></detail></jasperReport>").validate();
    }

    @Test
    public void aDetailElementWiderThanTheColumnGivesTheWidthMessage() throws Exception {
        // Width 300 gives a right edge of 310, so the message is expected with 300 and 310 as its
        // arguments.
        assertEquals(List.of(NbBundle.getMessage(JRXMLTemplate.class, "MSG_template_invalidWidth", 300, 310)), validate(300));
    }

    @Test
    public void aTemplateThatFitsGivesNoMessage() throws Exception {
        // Width 290 ends at exactly 300, so an edge equal to the column width is accepted.
        assertEquals(List.of(), validate(290));
    }

    @Test
    public void aTemplateWithoutADetailBandIsValidated() throws Exception {
        assertEquals(List.of(), new JRXMLTemplate("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
                + " pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" columnCount=\"1\">"
                + "<title><band height=\"20\"/></title></jasperReport>").validate());
    }
}
