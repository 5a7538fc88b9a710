// Stand-in for the host application's API (com.im.df.api.support), written from its callers.
package com.im.df.api.support;

/**
 * Thrown when the user may not export data from the schema.
 */
public class CannotExportDataException extends RuntimeException {

    public CannotExportDataException() {
        super("You are not allowed to export data from this schema.");
    }
}
