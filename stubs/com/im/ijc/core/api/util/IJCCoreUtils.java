// Stand-in for the host application's API (com.im.ijc.core.api.util), written from its callers.
package com.im.ijc.core.api.util;

import java.awt.print.PrinterJob;

public final class IJCCoreUtils {

    private IJCCoreUtils() {
    }

    public static final class PrintUtilities {

        private static PrinterJob printerJob;

        private PrintUtilities() {
        }

        /**
         * The application's printer job, created on first use.
         */
        public static synchronized PrinterJob getPrinterJob() {
            if (printerJob == null) {
                printerJob = PrinterJob.getPrinterJob();
            }
            return printerJob;
        }
    }
}
