// Stand-in for the host application's API (com.im.commons.progress), written from its callers.
package com.im.commons.progress;

import org.netbeans.api.progress.ProgressHandle;

/**
 * A BackgroundRunner that shows a progress handle named by the message while phase 1 runs.
 */
public abstract class UIBackgroundRunnerRO extends BackgroundRunner {

    private final String message;

    public UIBackgroundRunnerRO(String message, boolean cancellable) {
        this.message = message;
    }

    @Override
    void runPhase1() {
        ProgressHandle handle = ProgressHandle.createHandle(message);
        handle.start();
        try {
            super.runPhase1();
        } finally {
            handle.finish();
        }
    }
}
