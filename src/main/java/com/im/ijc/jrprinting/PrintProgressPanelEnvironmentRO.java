/*
 * Shows a message label above a NetBeans progress bar and lets background work report to it
 * through getFeedback, which returns the panel itself. The constructor builds the layout and
 * creates the handle, with a cancel callback only when requested. It then adds the handle's
 * component and starts it at once. Progress calls pass straight to the handle, and messages
 * replace the label text. Cancellation only sets a flag that the work must poll through
 * isCancelled.
 */
package com.im.ijc.jrprinting;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFFeedback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.Cancellable;
import org.openide.util.NbBundle;

/**
 * Panel showing the progress of printing. It is both the progress environment and its own feedback
 * sink, driving a NetBeans progress handle.
 */
public final class PrintProgressPanelEnvironmentRO extends JPanel implements DFEnvironmentRO, DFFeedback {

    private final String id;
    private final ProgressHandle progress;

    private boolean cancelled;

    private JPanel jPanel1;
    private JLabel progressMessageL;

    /**
     * Creates a panel with the given progress handler name and the cancel
     * option (if supported).
     *
     * @param progressHandlerName {@link ProgressHandle#getDisplayName()}
     * @param isCancellable if {@code true} the progress is cancellable
     */
    public PrintProgressPanelEnvironmentRO(String progressHandlerName, boolean isCancellable) {
        // A fresh random UUID per instance, returned by getId, so each panel has a distinct id.
        this.id = UUID.randomUUID().toString();
        
        // Must run first: it installs the BorderLayout that the SOUTH constraint below relies on.
        initComponents();

        this.cancelled = false;

        if (isCancellable) {
            this.progress = ProgressHandleFactory.createHandle(progressHandlerName, new EnvCancellable());
        } else {
            this.progress = ProgressHandleFactory.createHandle(progressHandlerName);
        }

        final JComponent pc = ProgressHandleFactory.createProgressComponent(progress);
        this.add(pc, BorderLayout.SOUTH);

        validate();
        // Starting here means the handle is already running when the constructor returns; the
        // label then swaps the not-started text for the started message.
        progress.start();

        progressMessageL.setText(getMsg("MSG_progressStarted"));
    }
    
    public String getId() {
        return id;
    }
    
    @Override
    public DFFeedback getFeedback() {
        return this;
    }
    
    //--- DFFeedback ------------------------------------------------------------------------------
    
    @Override
    public void addMessage(DFFeedback.Type type, Object message, Throwable exc) {
        // Type and exception are ignored; only the message's toString is shown, so a null message
        // throws NullPointerException.
        progressMessageL.setText(message.toString());
    }
    
    @Override
    public void switchToIndeterminate() {
        progress.switchToIndeterminate();
    }
    
    @Override
    public void switchToDeterminate(int workunits) {
        progress.switchToDeterminate(workunits);
    }
    
    @Override
    public void progress(int workunit) {
        progress.progress(workunit);
    }

    @Override
    public void finish() {
        progress.finish();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
    
    //---------------------------------------------------------------------------------------------

    public void cancel() {
        progress.setDisplayName(getMsg("NAME_cancelling"));
        addMessage(DFFeedback.Type.PROGRESS_MESSAGE, getMsg("NAME_cancelling"), null);
        // Setting the flag is all that stops the work; the display name and label change first to
        // show the cancelling state, and repeated calls just repeat the same updates.
        cancelled = true;
    }

    //---------------------------------------------------------------------------------------------

    private static String getMsg(String key) {
        // Keys are looked up in this class's NbBundle.
        return NbBundle.getMessage(PrintProgressPanelEnvironmentRO.class, key);
    }

    //--- Component declarations ------------------------------------------------------------------

    // Called from within the constructor to build the components.
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        progressMessageL = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        // Fixed 350x50 minimum and preferred size, inside a 3 and 5 pixel empty border.
        setMinimumSize(new Dimension(350, 50));
        setPreferredSize(new Dimension(350, 50));
        setLayout(new BorderLayout(3, 0));

        jPanel1.setLayout(new BorderLayout());

        progressMessageL.setHorizontalAlignment(SwingConstants.LEFT);
        progressMessageL.setText(NbBundle.getMessage(PrintProgressPanelEnvironmentRO.class, "LBL_notStarted")); // NOI18N
        jPanel1.add(progressMessageL, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.CENTER);
    }//GEN-END:initComponents

    //--- Private declarations  -------------------------------------------------------------------

    private class EnvCancellable implements Cancellable {
        @Override
        public boolean cancel() {
            // Forwards the handle's cancel request to the outer panel and reports it as accepted
            // by returning true.
            PrintProgressPanelEnvironmentRO.this.cancel();
            return true;
        }
    }
}
