// Stand-in for the host application's API (com.im.commons.progress), written from its callers.
package com.im.commons.progress;

import com.im.commons.ui.Dialogs;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

/**
 * Runs phase 1 off the AWT thread, then phase 2 on it. A RuntimeException from phase 1 is logged
 * and its message shown; phase 2 then does not run.
 */
public abstract class BackgroundRunner {

    private static final Logger LOG = Logger.getLogger(BackgroundRunner.class.getName());
    private static final RequestProcessor RP = new RequestProcessor(BackgroundRunner.class);

    public abstract void phase1InRequestProcessor();

    public abstract void phase2InAWT();

    public void start() {
        RP.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runPhase1();
                } catch (RuntimeException ex) {
                    LOG.log(Level.WARNING, null, ex);
                    Dialogs.showError(ex.getMessage());
                    return;
                }
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        phase2InAWT();
                    }
                });
            }
        });
    }

    void runPhase1() {
        phase1InRequestProcessor();
    }
}
