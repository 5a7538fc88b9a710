package com.im.ijc.jrprinting;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Receives the filled report and either prints it, previews it or saves it to a file.
 */
interface JasperPrintConsumer {

    /**
     * Apply this consumer to printable representation of selected view.
     *
     * @param jasperPrint to apply on
     * @param pageHeightRatio ratio to use from the page height
     */
    void apply(final JasperPrint jasperPrint, final double pageHeightRatio);

}
