// Stand-in for the host application's API (com.im.ijc.core.api.views), written from its callers.
package com.im.ijc.core.api.views;

public abstract class AbstractViewTopComponent {

    public enum PrintType {
        PRINT, PRINT_PREVIEW, PRINT_TO_FILE
    }
}
