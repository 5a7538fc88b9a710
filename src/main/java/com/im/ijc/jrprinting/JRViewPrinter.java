/*
 * Entry point for printing a view. It picks a consumer for the requested print type, sets the
 * report compile classpath, and then hands the view and the consumer to JRPrint, which is started
 * at once. The preview and print-to-file consumers receive the list of save formats built here.
 */
package com.im.ijc.jrprinting;

import com.google.common.collect.Lists;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.WidgetContainer;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRHtmlSaveContributor;
import net.sf.jasperreports.view.save.JROdtSaveContributor;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;

public final class JRViewPrinter {

    private JRViewPrinter() {
    }

    public static void print(WidgetContainer container, final AbstractViewTopComponent.PrintType taskType) {
        doPrint(container, createConsumer(taskType));
    }

    /**
     * Each call makes a new consumer; a print type with no case here throws
     * IllegalArgumentException, so adding a print type needs a matching case.
     */
    private static JasperPrintConsumer createConsumer(AbstractViewTopComponent.PrintType selectedPrintTask) {
        final JasperPrintConsumer c;
        switch (selectedPrintTask) {
            case PRINT:
                c = new PrinterConsumer();
                break;
            case PRINT_PREVIEW:
                c = new PrintPreviewConsumer(getSupportedSaveFormats());
                break;
            case PRINT_TO_FILE:
                c = new PrintToFileConsumer(getSupportedSaveFormats());
                break;
            default:
                throw new IllegalArgumentException("unknown type of printer task: " + selectedPrintTask);
        }
        return c;
    }

    /**
     * Create printable representation of view and apply given consumer to it.
     *
     * @param container View
     * @param consumer Consumer
     */
    private static void doPrint(WidgetContainer container, JasperPrintConsumer consumer) {
        //Setup Java classpath that will be used for compilation of the report.
        JRPrintUtilities.setupJRClasspath();
        JRPrint print = new JRPrint(container, consumer);
        print.start();
    }

    /**
     * Offers PDF, ODT and HTML in that order, labelled from the JasperReports viewer bundle in
     * Swing's default locale; a fresh list is built for each consumer that needs one.
     */
    private static List<JRSaveContributor> getSupportedSaveFormats() {
        List<JRSaveContributor> saveContributors = Lists.newArrayList();
        ResourceBundle resource = ResourceBundle.getBundle("net/sf/jasperreports/view/viewer");
        saveContributors.add(new JRPdfSaveContributor(JPanel.getDefaultLocale(), resource));
        saveContributors.add(new JROdtSaveContributor(JPanel.getDefaultLocale(), resource));
        saveContributors.add(new JRHtmlSaveContributor(JPanel.getDefaultLocale(), resource));
        return saveContributors;
    }
}
