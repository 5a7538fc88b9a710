// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.Iterator;
import java.util.List;

public final class RelationalDataResponse {

    private final List<EntityDataResponse> responses;

    public RelationalDataResponse(List<EntityDataResponse> responses) {
        this.responses = responses;
    }

    public Iterator<EntityDataResponse> getResponses() {
        return responses.iterator();
    }
}
