/*
 * Asks the user for a target file and save format, then writes a filled JasperPrint report to that
 * file in the background. Each entry of supportedSaveFormats becomes a chooser filter. The
 * selected filter, or else the first contributor that accepts the chosen file, decides the output
 * format. Saving runs in phase1InRequestProcessor of a UIBackgroundRunnerRO. That phase keeps any
 * failure message in a field, which phase2InAWT turns into an error dialog.
 */
package com.im.ijc.jrprinting;

import com.im.commons.progress.UIBackgroundRunnerRO;
import com.im.commons.ui.Dialogs;

import java.awt.print.PrinterAbortException;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRPrintSaveContributor;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

class PrintToFileConsumer implements JasperPrintConsumer {

    private static final Logger LOG = Logger.getLogger(PrintToFileConsumer.class.getName());

    /**
     * Save contributors double as chooser filters; order matters, since index 0 is preselected and
     * the fallback search takes the first match.
     */
    private final List<JRSaveContributor> supportedSaveFormats;

    PrintToFileConsumer(List<JRSaveContributor> supportedSaveFormats) {
        this.supportedSaveFormats = supportedSaveFormats;
    }

    @Override
    public void apply(final JasperPrint jasperPrint, final double scale) {
        // save file...
        JFileChooser fileChooser = new JFileChooser();
        for (int i = 0; i < supportedSaveFormats.size(); i++) {
            fileChooser.addChoosableFileFilter(supportedSaveFormats.get(i));
        }

        if (supportedSaveFormats.size() > 0) {
            fileChooser.setFileFilter(supportedSaveFormats.get(0));
        }

        int retValue = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());

        // Cancelling or closing the dialog gives another value, so nothing is saved and no runner
        // starts.
        if (retValue == JFileChooser.APPROVE_OPTION) {
            FileFilter fileFilter = fileChooser.getFileFilter();
            
            final File file = fileChooser.getSelectedFile();

            // find the save contributor for the type of file selected
            JRSaveContributor contributor = null;

            // A filter that is not a JRSaveContributor, such as the chooser's accept-all filter,
            // carries no format, so the format is inferred from the file.
            if (fileFilter instanceof JRSaveContributor) {
                contributor = (JRSaveContributor) fileFilter;
            } else {
                // Stops at the first contributor whose accept(file) is true; if only the second of
                // three accepts the name, the second is used.
                for (int i = 0; contributor == null && i < supportedSaveFormats.size(); i++) {
                    contributor = supportedSaveFormats.get(i);
                    if (!contributor.accept(file)) {
                        contributor = null;
                    }
                }

                // Falls back to JasperReports' own print-format contributor, built with the
                // default component locale and the viewer resource bundle.
                if (contributor == null) {
                    // should never get here, but just in case
                    contributor = new JRPrintSaveContributor(
                            JPanel.getDefaultLocale(),
                            ResourceBundle.getBundle("net/sf/jasperreports/view/viewer"));
                }
            }

            final JRSaveContributor contributorToUse = contributor;

            String msg = NbBundle.getMessage(
                    PrintToFileConsumer.class, "MSG_statusPrintingToFile");

            UIBackgroundRunnerRO printRunner = new UIBackgroundRunnerRO(msg, false) {

                // Set only for a failure that is not an abort; stays null on success.
                private String error = null;

                @Override
                public void phase1InRequestProcessor() {
                    try {
                        contributorToUse.save(jasperPrint, file);
                    } catch (JRException ex) {
                        Throwable cause = ex.getCause();
                        // A PrinterAbortException cause means the operation was aborted, so it is
                        // only logged and no dialog follows.
                        if (cause instanceof PrinterAbortException) {
                            LOG.log(Level.INFO, "Printing aborted");
                            return;
                        } else {
                            LOG.log(Level.INFO, "Error while printing", ex);
                        }
                        
                        error = ex.getLocalizedMessage();
                    } finally {
                        // Being in finally, this also runs after the abort return and after
                        // unchecked exceptions.
                        System.setProperty(JRPrint.IJC_URL_CACHE_THREAD_ENABLED,
                                        "true");
                    }
                }

                @Override
                public void phase2InAWT() {
                    if (error != null) {
                        Dialogs.showError(
                                NbBundle.getMessage(
                                        PrintToFileConsumer.class, "MSG_saveError", error));
                    }
                }
            };

            printRunner.start();

        }
    }
}
