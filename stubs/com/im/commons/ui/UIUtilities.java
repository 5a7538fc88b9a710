// Stand-in for the host application's API (com.im.commons.ui), written from its callers.
package com.im.commons.ui;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class UIUtilities {

    private UIUtilities() {
    }

    /**
     * Runs the callable on the AWT thread (directly when already on it), waits and returns its
     * result; its exception is rethrown.
     */
    public static <T> T invokeAndWaitCheckAwt(Callable<T> callable) throws Exception {
        if (EventQueue.isDispatchThread()) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<>(callable);
        EventQueue.invokeAndWait(task);
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException ex) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }
}
