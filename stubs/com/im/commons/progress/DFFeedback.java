// Stand-in for the host application's API (com.im.commons.progress), written from its callers.
package com.im.commons.progress;

public interface DFFeedback {

    enum Type {
        PROGRESS_MESSAGE, ERROR
    }

    void addMessage(Type type, Object message, Throwable exc);

    void switchToIndeterminate();

    void switchToDeterminate(int workunits);

    void progress(int workunit);

    void finish();

    boolean isCancelled();
}
