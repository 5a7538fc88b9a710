/*
 * Runs a print job for a widget container's result set as a two-phase background task. Phase 1
 * checks export rights and calls startPrint, which gets a PrintSetup from a dialog on AWT, maps
 * the chosen row numbers to master row ids, builds, validates and compiles a JRXML template, then
 * fills it from a MainReportDataSource while a cancellable progress dialog shows feedback. The
 * filled JasperPrint and the template builder are kept in fields so phase2InAWT can hand the print
 * and scale to the consumer. PrintEnv wraps the two dialogs so tests can replace them, and a
 * static initializer copies print.properties into the default JasperReports context.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.df.ui.printing.HFEnvironment;
import com.chemaxon.df.ui.printing.HFFieldItem;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.im.commons.Pair;
import com.im.commons.progress.BackgroundRunner;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFFeedback;
import com.im.commons.ui.Dialogs;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.CannotExportDataException;
import com.im.df.api.support.SelectionDescription;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.jrprinting.datasource.MainReportDataSource;
import com.im.ijc.versionprovider.api.IjcVersion;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRValidationException;
import net.sf.jasperreports.engine.design.JRValidationFault;

import org.netbeans.api.actions.Closable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

final class JRPrint extends BackgroundRunner {

    private static final Logger LOG = Logger.getLogger(JRPrint.class.getName());

    private static final String CONFIG_FILE_NAME = "print.properties";
    private static final String PDF_FONT_NAME_PARAM = "net.sf.jasperreports.default.pdf.font.name";
    private static final String PDF_ENCODING_PARAM = "net.sf.jasperreports.default.pdf.encoding";

    /**
     * System property key: startPrint sets it to "false" before the fill, and phase2InAWT sets it
     * back to "true" when jasperPrint is null.
     */
    static final String IJC_URL_CACHE_THREAD_ENABLED = "ijc.urlcache.threadenabled";

    /**
     * Written by startPrint in phase 1 and read by phase2InAWT; it stays null when startPrint
     * returns before filling, and the error and cancel handlers set it to null.
     */
    private JasperPrint jasperPrint;
    /**
     * Kept after startPrint so phase2InAWT can pass its scale along with the filled print.
     */
    private JRXMLTemplateBuilder jrxmlBuilder;

    private final DFResultSet rs;
    private final JasperPrintConsumer consumer;
    private final PrintEnv printEnv;
    private final WidgetContainer container;

    static {
        // Applied once, when the class loads, to the process-wide default JasperReports context.
        // setStartupOptions later overrides the font and encoding keys given on the command line.
        JRPropertiesUtil jrPropsUtil = JRPropertiesUtil.getInstance(DefaultJasperReportsContext.getInstance());
        Properties props = loadPrintConfig();
        for (String propName : props.stringPropertyNames()) {
            jrPropsUtil.setProperty(propName, props.getProperty(propName));
        }
    }

    /**
     * Looks for print.properties among the module's installed files. A missing file gives empty
     * properties, and a read failure is logged rather than thrown, so the static initializer that
     * calls this still completes.
     */
    private static Properties loadPrintConfig() {
        Properties props = new Properties();
        File printFile = InstalledFileLocator.getDefault()
                .locate(CONFIG_FILE_NAME, "com.im.ijc.jrprinting", false);
        if (printFile != null && printFile.exists()) {
            try (FileInputStream fis = new FileInputStream(printFile)) {
                props.load(fis);
                LOG.log(Level.INFO, printFile.getAbsolutePath() + " loaded: {0}", props);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, printFile.getAbsolutePath() + " loading failed", e);
            }
        }
        return props;
    }

    /**
     * A null argument leaves the current value in place, for example one loaded from
     * print.properties.
     */
    static void setStartupOptions(String pdfFontName, String pdfEncoding) {
        JRPropertiesUtil jrPropsUtil = JRPropertiesUtil.getInstance(DefaultJasperReportsContext.getInstance());
        if (pdfFontName != null) {
            jrPropsUtil.setProperty(PDF_FONT_NAME_PARAM, pdfFontName);
        }
        if (pdfEncoding != null) {
            jrPropsUtil.setProperty(PDF_ENCODING_PARAM, pdfEncoding);
        }
    }

    /**
     * Runnable queued on AWT by createProgressEnvironment; startPrint calls close from the worker
     * thread through the Closable interface.
     */
    private static final class ProgressDialogDisplayer implements Runnable, Closable {

        private Dialog dialog;
        private final DialogDescriptor dd;

        private ProgressDialogDisplayer(DialogDescriptor dd) {
            this.dd = dd;
        }

        @Override
        public void run() {
            LOG.info("JRPrint in ProgressDialogDisplayer.run()");

            // This must be called in AWT and, of course, AWT must not
            // be blocked. createDialog must be called in AWT.
            dialog = DialogDisplayer.getDefault().createDialog(dd);
            // The descriptor is modal, so setVisible returns only once the dialog is disposed;
            // events keep being dispatched meanwhile, which lets the dispose queued by close run.
            dialog.setVisible(true);
            dialog.toFront();
        }

        @Override
        public boolean close() {
            // Disposed on AWT, after run has created the dialog, so a close that comes first still
            // closes it.
            SwingUtilities.invokeLater(() -> {
                if (dialog != null) {
                    dialog.dispose();
                }
            });
            return true;
        }
    }

    /**
     * This interface is responsible for creating the environment of the print
     * process and exists for testing purposes.
     */
    public static interface PrintEnv {

        /**
         * Returns the feedback environment for the job and a handle that closes its progress UI.
         */
        Pair<DFEnvironmentRO, Closable> createProgressEnvironment();

        /**
         * startPrint treats a null result as cancellation and stops without creating a progress
         * environment.
         */
        PrintSetup getPrintSetup(int allRowCount, SelectionDescription selection, HFEnvironment hfEnv, boolean supportNUpPrinting);
    }

    JRPrint(WidgetContainer container, JasperPrintConsumer consumer) {
        // The default environment is bound to the schema of the container's data tree.
        this(container, consumer, new DefaultPrintEnv(container.getResultSet().getDataTree().getSchema()));
    }

    @VisibleForTesting
    JRPrint(WidgetContainer container, JasperPrintConsumer consumer, PrintEnv printEnv) {
        this.container = Preconditions.checkNotNull(container, "container");
        this.consumer = Preconditions.checkNotNull(consumer, "consumer");
        this.printEnv = Preconditions.checkNotNull(printEnv, "printEnv");
        // May be null; startPrint then reports an empty report and stops.
        this.rs = container.getResultSet();
    }

    /**
     * One can start the print process of the IJCJRViewerView with this method
     * like a unit test. When it is done, the result of the process is
     * delivered. If the process is cancelled or an error occurs, the delivered
     * result is null.
     */
    @VisibleForTesting
    void startPrint() {
        // Declared outside the try so the finally block can close the dialog and finish the
        // feedback whichever way the body exits.
        DFEnvironmentRO envRO = null;
        Closable progressDialog = null;
        // The JRException, UnsupportedEncodingException and validation handlers clear this,
        // leaving the progress dialog open so their error message is not blocked by it (see the
        // note in finally).
        boolean finallyCloseProgressDialog = true;
        DFFeedback dfFeedback = null;

        try {
            if (rs == null) {
                Dialogs.showError(getMessage("MSG_emptyReport"));
                return;
            }

            // The root vertex holds the master rows: getIds lists every master id in display
            // order, and the selection's indexes point into that list.
            DFResultSet.VertexState masterVS = rs.getVertexState(rs.getDataTree().getRootVertex());
            final SelectionDescription userSelection = masterVS.getSelection();
            final List<? extends Comparable<?>> idsAll = masterVS.getIds();

            PrintSetup printSetup;
            try {
                // The setup dialog is run on AWT and this thread waits for it; any exception it
                // throws is logged and handled like a cancel.
                printSetup = UIUtilities.invokeAndWaitCheckAwt(new Callable<PrintSetup>() {

                    @Override
                    public PrintSetup call() throws Exception {
                        return printEnv.getPrintSetup(idsAll.size(), masterVS.getSelection(), getHFEnvironment(), container.enableNUpPrinting());
                    }
                });
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, null, ex);
                printSetup = null;
            }

            // printSetup is null when the PrintSetup dialog is cancelled or could not be shown
            if (printSetup == null) {
                return;
            }

            // The first element picks the mode: -1 means all rows, -2 means the current selection,
            // anything else is a list of 1-based row numbers.
            int[] rowsToBePrinted = printSetup.getRowsToBePrinted();

            if (rowsToBePrinted.length == 0) {
                // If rowsToBePrinted is empty, then no rows are selected.
                return;
            }

            // Created only after the setup was confirmed, so cancelling the setup dialog never
            // shows a progress dialog.
            Pair<DFEnvironmentRO, Closable> progressEnvironment = printEnv.createProgressEnvironment();
            envRO = progressEnvironment.first;
            progressDialog = progressEnvironment.second;
            dfFeedback = envRO.getFeedback();

            LOG.info("Building jrxml template...");
            dfFeedback.addMessage(DFFeedback.Type.PROGRESS_MESSAGE, getMessage("MSG_statusPreparingReport"), null);
            dfFeedback.switchToIndeterminate();

            // An empty result, such as from -2 with no selection or row numbers past the end, ends
            // the job here with the progress dialog closed in finally.
            List<Comparable<?>> rows2Print = getRowIdsFromRowNums(rowsToBePrinted, userSelection, idsAll);

            if (rows2Print.isEmpty()) {
                return;
            }

            // Checked between the long steps; the CancellationException is caught below, which
            // nulls jasperPrint and lets finally close the dialog.
            checkCancelled(envRO);

            // Create the "main" jasper print context. This may contain subreports section.
            jrxmlBuilder = JRXMLTemplateBuilder.createMainBuilder(printSetup, container);
            // The builder created on the previous line also supplies the print context used for
            // the fill and the scale used in phase 2.
            JRXMLTemplate template = new JRXMLTemplate(jrxmlBuilder.toXMLString());
            // Validate the jrxml template
            List<String> messages = template.validate();
            // All messages are joined, one per line, into a single error dialog; the return keeps
            // finallyCloseProgressDialog true, so the progress dialog is closed.
            if (!messages.isEmpty()) {
                StringBuilder errorText = new StringBuilder();
                for (String message : messages) {
                    errorText.append(message);
                    errorText.append('\n');
                }
                Dialogs.showError(errorText.toString());
                return;
            }
            LOG.info("Compiling jrxml template...");
            dfFeedback.addMessage(DFFeedback.Type.PROGRESS_MESSAGE, getMessage("MSG_statusCompilingReport"), null);

            JasperReport compiledTemplate = JRPrintUtilities.compileReport(template.getValidXML());
            checkCancelled(envRO);
            // Creating report data source
            dfFeedback.addMessage(DFFeedback.Type.PROGRESS_MESSAGE, getMessage("MSG_statusPreparingData"), null);

            // Builds the JRPrintContext for the main jasper print and adds the PrintSetup into it.
            JRPrintContext printContext = jrxmlBuilder.getPrintContextBuilder().toJRPrintContext();
            // Added after the context is built so that code reading the context during the fill
            // can fetch the setup through getComponent.
            printContext.addComponent(JRPrintContext.KEY_COMPONENT_PRINTSETUP, printSetup);

            // Create the data source for the main jasper print.
            JRDataSource datasource = new MainReportDataSource(rs, rows2Print, printContext, dfFeedback, container);
            // Disable the separate image loader thread of the URLCache while printing
            System.setProperty(IJC_URL_CACHE_THREAD_ENABLED, "false");
            LOG.info("filling report with data...");
            // The fill pulls every row from the data source; parameters are assembled in
            // createJasperPrint.
            jasperPrint = createJasperPrint(compiledTemplate, printSetup.getHfEnvironment(), printContext, datasource);

            checkCancelled(envRO);
        } catch (UnsupportedEncodingException e) {
            // The error goes to the feedback only if the progress environment already exists;
            // before that nothing is shown.
            jasperPrint = null;
            finallyCloseProgressDialog = false;
            LOG.log(Level.INFO, "JRPrint Error", e);
            if (dfFeedback != null) {
                dfFeedback.addMessage(DFFeedback.Type.ERROR, getMessage("MSG_unableToCreateReport") + " " + e.getMessage(), e);
            }
            return;
        } catch (JRValidationException e) {
            // Caught ahead of JRException, which JRValidationException extends; the margin case is
            // told apart in processJRValidationException.
            jasperPrint = null;
            finallyCloseProgressDialog = false;
            processJRValidationException(e, envRO);
        } catch (CancellationException e) {
            // Cancellation shows no message and leaves finallyCloseProgressDialog true, so the
            // progress dialog is closed.
            jasperPrint = null;
            return;
        } catch (JRException e) {
            // Compile and fill errors end here; the message is added to the feedback and the
            // progress dialog stays open.
            jasperPrint = null;
            finallyCloseProgressDialog = false;
            LOG.log(Level.INFO, "JRPrint Error", e);
            if (dfFeedback != null) {
                dfFeedback.addMessage(DFFeedback.Type.ERROR, getMessage("MSG_unableToCreateReport") + " " + e.getMessage(), e);
            }
            return;
        } finally {
            if (progressDialog != null && finallyCloseProgressDialog) {
                // NOTE: If the close - in case of an exception when finallyCloseProgressDialog is false - happens
                // synchronously, then the error message cannot be shown because the dialog seems to block the error message.
                // So close must happen asynchronously in such cases, and the error message is displayed after. However, if close
                // is asynchronous, then ensuring that the error message will be displayed ONLY after close is difficult.
                // So in such cases the close is intentionally omitted and the progress dialog remains open in case of such
                // exception.
                progressDialog.close();
            }
            // Runs on success, cancel and error alike once the feedback was obtained.
            if (dfFeedback != null) {
                dfFeedback.finish();
            }
        }
    }

    @Override
    public void phase1InRequestProcessor() {
        // Export permission on the schema is checked before any dialog opens; the exception leaves
        // phase 1 without printing.
        if (!AccessControls.canExportData(rs.getDataTree().getSchema())) {
            throw new CannotExportDataException();
        }

        startPrint();
    }

    @Override
    public void phase2InAWT() {
        // Null covers cancel, errors and every early return from startPrint.
        if (jasperPrint == null) {
            // Enable again the separate image loader thread of the URLCache
            // (it has been disabled in startPrint method).
            System.setProperty(IJC_URL_CACHE_THREAD_ENABLED, "true");
            // This happens when cancel is pressed or an error occurs
            return;
        }

        LOG.info("composing output...");

        // The consumer gets the filled print together with the scale of the builder that produced
        // its template.
        consumer.apply(jasperPrint, jrxmlBuilder.getScale());
        LOG.info("IJC JR Viewer showed");
    }

    /**
     * Production environment that shows NetBeans dialogs for the setup and the progress.
     */
    private static class DefaultPrintEnv implements PrintEnv {

        private final DFSchema schema;

        private DefaultPrintEnv(DFSchema schema) {
            this.schema = schema;
        }

        @Override
        public Pair<DFEnvironmentRO, Closable> createProgressEnvironment() {
            // The same object is the feedback environment and the dialog's content component, so
            // progress messages appear inside the dialog.
            final PrintProgressPanelEnvironmentRO envRO = new PrintProgressPanelEnvironmentRO("Print", false);

            ActionListener progressDialogButtonActionListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The progress dialog contains only the CANCEL button.
                    envRO.cancel();
                }
            };
            DialogDescriptor dd = new DialogDescriptor(envRO, getMessage("MSG_printJob"), true, null, null, DialogDescriptor.DEFAULT_ALIGN, null, null);
            // Cancel is the only option; the listener calls envRO.cancel(), which startPrint
            // notices at its next checkCancelled.
            dd.setOptions(new Object[]{DialogDescriptor.CANCEL_OPTION});
            dd.setButtonListener(progressDialogButtonActionListener);

            ProgressDialogDisplayer dialogDisplayer = new ProgressDialogDisplayer(dd);
            // Queued rather than shown here because this runs on the worker thread; the displayer
            // is returned as the Closable that startPrint calls.
            SwingUtilities.invokeLater(dialogDisplayer);

            return Pair.of(envRO, dialogDisplayer);
        }

        @Override
        public PrintSetup getPrintSetup(int allRowCount, SelectionDescription selection, HFEnvironment hfEnv, boolean supportNUpPrinting) {
            JButton approveButton = new JButton(getMessage("LBL_OK"));
            JPanel panel = new JPanel();
            panel.setBorder(new EmptyBorder(4, 4, 4, 4));
            panel.setLayout(new BorderLayout());
            JTabbedPane tabbedPane = new JTabbedPane();
            // The setup panel puts its tabs into tabbedPane, and only tabbedPane is added to the
            // dialog panel.
            PrintSetupPanel setupPanel = new PrintSetupPanel(schema, hfEnv, approveButton, allRowCount, selection, tabbedPane, supportNUpPrinting);
            panel.add(tabbedPane, BorderLayout.CENTER);

            DialogDescriptor dd = new DialogDescriptor(panel, getMessage("MSG_printSetup"), true, new Object[]{approveButton, DialogDescriptor.CANCEL_OPTION}, approveButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);

            // notify blocks until the dialog closes; only the OK button yields a setup, while
            // Cancel or closing the window gives null.
            return DialogDisplayer.getDefault().notify(dd) == approveButton ? setupPanel.createPrintSetup() : null;
        }
    }

    /**
     * Turns the setup's row choice into master row ids; startPrint calls this only with a
     * non-empty array.
     */
    private List<Comparable<?>> getRowIdsFromRowNums(int[] rowsToBePrinted, SelectionDescription userSelection, List<? extends Comparable<?>> idsAll) {
        List<Comparable<?>> ids = Lists.newArrayList();

        // With idsAll = [a, b, c]: {-1} gives [a, b, c]; {-2} with indexes 0 and 2 selected gives
        // [a, c]; {1, 3} gives [a, c].
        if (rowsToBePrinted[0] == -1) {
            ids.addAll(idsAll);
        } else if (rowsToBePrinted[0] == -2) {
            if (userSelection.isEmpty()) {
                Dialogs.showError(getMessage("MSG_noRowSelectionAvailable"));
            } else {
                // Scans from the lowest to the highest selected index inclusive, keeping only
                // indexes that are actually selected.
                for (int i = userSelection.getMinSelectionIndex(); i <= userSelection.getMaxSelectionIndex(); i++) {
                    if (userSelection.isSelectedIndex(i)) {
                        ids.add(idsAll.get(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < rowsToBePrinted.length; i++) {
                // Numbers larger than the row count are skipped, so {2, 5} with three ids yields
                // only [b].
                if (idsAll.size() >= rowsToBePrinted[i]) {
                    int index = rowsToBePrinted[i] - 1;
                    ids.add(idsAll.get(index));
                }
            }
        }
        return ids;
    }

    /**
     * Fills the compiled report with the data source, passing the print context as JRPRINTCONTEXT.
     */
    private JasperPrint createJasperPrint(JasperReport compiledTemplate, HFEnvironment env, JRPrintContext printContext, JRDataSource datasource) throws JRException {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("JRPRINTCONTEXT", printContext);
        // Each header/footer item with a non-empty value is passed under its enum constant name;
        // null or empty values are left out of the map.
        for (HFFieldItem i : HFFieldItem.values()) {
            String value = env.getValue(i);
            if (!Strings.isNullOrEmpty(value)) {
                parameters.put(i.name(), value);
            }
        }
        return JasperFillManager.fillReport(compiledTemplate, parameters, datasource);
    }

    /**
     * Polled between steps; the thrown CancellationException unwinds startPrint to its cancel
     * handler.
     */
    private void checkCancelled(DFEnvironmentRO envRO) throws CancellationException {
        if (envRO.getFeedback().isCancelled()) {
            throw new CancellationException();
        }
    }

    /**
     * Logs the exception and adds an error to the feedback; when the first fault is a
     * JRValidationFault carrying the margin message, a localized margin error is also shown in a
     * dialog.
     */
    private void processJRValidationException(JRValidationException e, DFEnvironmentRO envRO) {
        LOG.log(Level.INFO, "JRPrint Error", e);
        // Only the first fault is examined; every other case falls through to the generic message
        // with the exception text.
        if (e.getFaults() != null && !e.getFaults().isEmpty()) {
            Object fault = e.getFaults().iterator().next();

            // The margin fault is recognized by its message text, as no fixed error id is used.
            if (fault instanceof JRValidationFault) {
                JRValidationFault jrfault = (JRValidationFault) fault;
                if(jrfault.getMessage().equals("The detail section, the page and column headers and footers and the margins do not fit the page height.")) {
                    envRO.getFeedback().addMessage(DFFeedback.Type.ERROR, getMessage("MSG_notValidMarginsSize"), e);
                    Dialogs.showError(getMessage("MSG_notValidMarginsSize"));
                    return;
                }
            }
        }
        envRO.getFeedback().addMessage(DFFeedback.Type.ERROR, getMessage("MSG_unableToCreateReport") + " " + e.getMessage(), e);

    }

    /**
     * Values offered to the header/footer setup dialog.
     */
    private HFEnvironment getHFEnvironment() {
        HFEnvironment hfEnv = new HFEnvironment();
        hfEnv.putValue(HFFieldItem.VIEW_NAME, container.getName());
        // The page number is set to the fixed text "1" here.
        hfEnv.putValue(HFFieldItem.PAGE_NUMBER, "1");

        // Data tree, user and version entries are added only when there is a result set.
        if (rs != null) {
            hfEnv.putValue(HFFieldItem.DATATREE_NAME, rs.getDataTree().getName());
            hfEnv.putValue(HFFieldItem.USER_NAME, DIFUtilities.getIJCUsername(rs.getDataTree().getSchema()));
            hfEnv.putValue(HFFieldItem.IJC_VERSION, IjcVersion.get().getVersion());
            hfEnv.putValue(HFFieldItem.IJC_BUILD, IjcVersion.get().getBuildVersion());
        }
        return hfEnv;
    }

    /**
     * Looks the key up in this package's resource bundle.
     */
    private static String getMessage(String messageKey) {
        return NbBundle.getMessage(JRPrint.class, messageKey);
    }
}
