// Stand-in for the host application's API (com.im.commons.progress), written from its callers.
package com.im.commons.progress;

public interface DFEnvironmentRO {

    DFFeedback getFeedback();
}
