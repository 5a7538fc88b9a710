/*
 * Opens a Swing preview window for a filled JasperReports print. Its toolbar offers only a given
 * list of save formats, and its print button goes to JRPrintUtilities. apply builds a CustomViewer
 * and reads back the CustomToolbar that its createToolbar override made. It then replaces that
 * toolbar's save formats and print listener before showing the frame.
 */
package com.im.ijc.jrprinting;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterAbortException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;

import org.openide.util.NbBundle;

class PrintPreviewConsumer implements JasperPrintConsumer {

    private static final Logger LOG = Logger.getLogger(PrintPreviewConsumer.class.getName());
    
    /**
     * Set by each apply call and read by every print button through getScale, so all previews from
     * one consumer print at the latest scale.
     */
    private double scale;
    private final List<JRSaveContributor> supportedSaveFormats;



    PrintPreviewConsumer(List<JRSaveContributor> supportedSaveFormats) {
        this.supportedSaveFormats = supportedSaveFormats;
    }

    @Override
    public void apply(JasperPrint jasperPrint, double scale) {
        this.scale = scale;

        CustomViewer viewer = new CustomViewer(jasperPrint);

        CustomToolbar toolbar = viewer.getToolbar();
        toolbar.setSaveFormats(supportedSaveFormats);
        toolbar.setPrintAction();
        
        viewer.setZoomRatio((float) scale);
        
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // DISPOSE_ON_CLOSE makes closing the window fire windowClosed, which sets the URL
                // cache thread property to true.
                System.setProperty(JRPrint.IJC_URL_CACHE_THREAD_ENABLED, "true");
            }
        });
        f.setTitle(NbBundle.getMessage(PrintPreviewConsumer.class, "TITLE_reportviewer"));
        f.pack();
        f.getContentPane().add(viewer);
        
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension d = t.getScreenSize();
        // The restored bounds sit 100 pixels inside each screen edge, e.g. a 1920x1080 screen
        // gives 1720x880 at (100,100); the next line maximizes the frame anyway.
        f.setBounds(100,100,(int)(d.getWidth()-200),(int)(d.getHeight()-200));
        f.setExtendedState(JFrame.MAXIMIZED_BOTH);
        f.setVisible(true);
    }

    private double getScale() {
        return scale;
    }

    private final class CustomViewer extends JRViewer {
        
        /**
         * Set by createToolbar while the JRViewer constructor runs; it must stay without an
         * initializer, which would run after that constructor and overwrite the value.
         */
        private CustomToolbar toolbar;
        
        
        
        private CustomViewer(JasperPrint jrPrint) {
            super(jrPrint);
        }

        private CustomToolbar getToolbar() {
            return toolbar;
        }

        @Override
        protected JRViewerToolbar createToolbar() {
            toolbar = new CustomToolbar(viewerContext);
            return toolbar;
        }
    }

    private final class CustomToolbar extends JRViewerToolbar {

        private CustomToolbar(JRViewerController viewerContext) {
            super(viewerContext);
        }

        private void setSaveFormats(List<JRSaveContributor> supportedSaveFormats) {
            final JRSaveContributor[] defaultSaveContributors = getSaveContributors();
            // Iterates a snapshot of the contributors from last to first, leaving only the given
            // formats, added in list order.
            for (int i = defaultSaveContributors.length; i > 0; i--) {
                removeSaveContributor(defaultSaveContributors[i - 1]);
            }

            for (JRSaveContributor contributor : supportedSaveFormats) {
                addSaveContributor(contributor);
            }
        }

        private void setPrintAction() {
            // Removes the base toolbar's print listeners so that only the handler below runs.
            for (final ActionListener al : btnPrint.getActionListeners()) {
                btnPrint.removeActionListener(al);
            }

            btnPrint.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The button stays disabled while printing runs on this handler's thread;
                        // finally re-enables it even after an unchecked exception.
                        btnPrint.setEnabled(false);
                        JRPrintUtilities.printReport(viewerContext.getJasperPrint(), getScale());
                        
                    } catch (JRException ex) {
                        final Throwable cause = ex.getCause();
                        // A user abort arrives as a JRException caused by PrinterAbortException
                        // and is only logged at INFO; other failures are logged as SEVERE and
                        // shown in a dialog.
                        if (cause instanceof PrinterAbortException) {
                            LOG.log(Level.INFO, "Printing aborted");
                        } else {
                            LOG.log(Level.SEVERE, "Error while printing", ex);
                            JOptionPane.showMessageDialog(
                                    CustomToolbar.this,
                                    viewerContext.getBundleString("error.printing"));
                        }
                    } finally {
                        btnPrint.setEnabled(true);
                    }
                }
            });
        }
    }
    
}
