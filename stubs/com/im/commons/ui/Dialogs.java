// Stand-in for the host application's API (com.im.commons.ui), written from its callers.
package com.im.commons.ui;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public final class Dialogs {

    private static final Logger LOG = Logger.getLogger(Dialogs.class.getName());

    private Dialogs() {
    }

    /**
     * Logs the message and, unless the JVM is headless, shows it in an error box on the AWT thread.
     */
    public static void showError(final String message) {
        LOG.warning(message);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                DialogDisplayer.getDefault().notify(
                        new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
            }
        });
    }
}
