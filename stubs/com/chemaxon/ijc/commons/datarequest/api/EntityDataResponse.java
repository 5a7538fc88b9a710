// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import com.im.df.api.ddl.DFDataTree.Vertex;

import java.util.Map;

/**
 * The values of one vertex's fields per root row id: plain values at the root, Multimaps of child
 * row id to value below it.
 */
public final class EntityDataResponse {

    private final Vertex vertex;
    private final Map<Comparable<?>, Map<String, Object>> valuesByRootId;

    public EntityDataResponse(Vertex vertex, Map<Comparable<?>, Map<String, Object>> valuesByRootId) {
        this.vertex = vertex;
        this.valuesByRootId = valuesByRootId;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public Map<Comparable<?>, Map<String, Object>> getValuesByRootId() {
        return valuesByRootId;
    }
}
