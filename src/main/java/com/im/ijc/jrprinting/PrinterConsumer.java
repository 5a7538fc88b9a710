/*
 * Prints a filled JasperPrint report at the given scale through JRPrintUtilities.printReport, in
 * the background phase of a UIBackgroundRunnerRO. A failure message is kept in a field and shown
 * as an error dialog from the AWT phase; a user abort is only logged.
 */
package com.im.ijc.jrprinting;

import com.im.commons.progress.UIBackgroundRunnerRO;
import com.im.commons.ui.Dialogs;

import java.awt.print.PrinterAbortException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.openide.util.NbBundle;

class PrinterConsumer implements JasperPrintConsumer {

    private static final Logger LOG = Logger.getLogger(PrinterConsumer.class.getName());

    @Override
    public void apply(final JasperPrint jasperPrint, final double scale) {
        String msg = NbBundle.getMessage(PrinterConsumer.class, "MSG_statusPrinting");

        UIBackgroundRunnerRO runner = new UIBackgroundRunnerRO(msg, false) {

            // Stays null on success and on abort, so phase2InAWT then shows nothing.
            private String error = null;

            @Override
            public void phase1InRequestProcessor() {

                try {
                    JRPrintUtilities.printReport(jasperPrint, scale);
                } catch (JRException ex) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof PrinterAbortException) {
                        LOG.log(Level.INFO, "Printing aborted");
                        return;
                    } else {
                        // Unlike an abort, any other failure is logged at SEVERE with its stack
                        // trace.
                        LOG.log(Level.SEVERE, "Error while printing", ex);
                    }

                    error = ex.getLocalizedMessage();
                } finally {
                    // Set in finally so it also happens after an abort or an unchecked exception.
                    System.setProperty(JRPrint.IJC_URL_CACHE_THREAD_ENABLED,
                            "true");
                }
            }

            @Override
            public void phase2InAWT() {
                if (error != null) {
                    Dialogs.showError(
                            NbBundle.getMessage(
                                    PrinterConsumer.class, "MSG_printError", error));
                }
            }
        };

        runner.start();

    }
}
