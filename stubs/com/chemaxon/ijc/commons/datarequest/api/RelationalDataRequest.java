// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import com.google.common.collect.SetMultimap;
import com.im.df.api.ddl.DFDataTree.Vertex;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFResultSet;

import java.util.List;

/**
 * Asks for the given fields of each vertex, for the given root row ids of a result set.
 */
public final class RelationalDataRequest {

    private final DFResultSet resultSet;
    private final Vertex rootVertex;
    private final List<? extends Comparable<?>> rootIds;
    private final SetMultimap<Vertex, DFField> fields;

    public RelationalDataRequest(DFResultSet resultSet, Vertex rootVertex,
            List<? extends Comparable<?>> rootIds, SetMultimap<Vertex, DFField> fields) {
        this.resultSet = resultSet;
        this.rootVertex = rootVertex;
        this.rootIds = rootIds;
        this.fields = fields;
    }

    public DFResultSet getResultSet() {
        return resultSet;
    }

    public Vertex getRootVertex() {
        return rootVertex;
    }

    public List<? extends Comparable<?>> getRootIds() {
        return rootIds;
    }

    public SetMultimap<Vertex, DFField> getFields() {
        return fields;
    }
}
