// Stand-in for the host application's API (com.im.commons.progress), written from its callers.
package com.im.commons.progress;

import com.im.commons.ui.Dialogs;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

/**
 * Runs phase 1 off the AWT thread, then phase 2 on it. A RuntimeException from phase 1 is logged
 * and its message shown; phase 2 then does not run. A runner counts as running from start until
 * its phase 2, or its error message, is done on the AWT thread.
 */
public abstract class BackgroundRunner {

    private static final Logger LOG = Logger.getLogger(BackgroundRunner.class.getName());
    private static final RequestProcessor RP = new RequestProcessor(BackgroundRunner.class);
    private static final AtomicInteger RUNNING = new AtomicInteger();

    public abstract void phase1InRequestProcessor();

    public abstract void phase2InAWT();

    public static boolean isAnyRunning() {
        return RUNNING.get() > 0;
    }

    public void start() {
        RUNNING.incrementAndGet();
        RP.post(new Runnable() {
            @Override
            public void run() {
                boolean completed = false;
                try {
                    runPhase1();
                    completed = true;
                } catch (RuntimeException ex) {
                    LOG.log(Level.WARNING, null, ex);
                    Dialogs.showError(ex.getMessage());
                }
                final boolean runPhase2 = completed;
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (runPhase2) {
                                phase2InAWT();
                            }
                        } finally {
                            RUNNING.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    void runPhase1() {
        phase1InRequestProcessor();
    }
}
