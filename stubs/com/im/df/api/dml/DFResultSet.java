// Stand-in for the host application's API (com.im.df.api.dml), written from its callers.
package com.im.df.api.dml;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.support.SelectionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a data tree, held in memory: per entity, row id to field values, in the order the
 * rows were added. The root vertex also carries the view's row selection.
 */
public final class DFResultSet {

    private final DFDataTree dataTree;
    private final Map<DFEntity, Map<Comparable<?>, Map<String, Object>>> rows = new HashMap<>();
    private final Map<DFDataTree.Vertex, VertexState> states = new HashMap<>();

    public DFResultSet(DFDataTree dataTree) {
        this.dataTree = dataTree;
    }

    public DFDataTree getDataTree() {
        return dataTree;
    }

    /**
     * Adds a row; its id is the value of the entity's id field.
     */
    public void addRow(DFEntity entity, Map<String, Object> values) {
        Comparable<?> id = (Comparable<?>) values.get(entity.getIdField().getId());
        rows.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(id, values);
    }

    /**
     * The rows of the entity, row id to field values; empty when it has none.
     */
    public Map<Comparable<?>, Map<String, Object>> getRows(DFEntity entity) {
        Map<Comparable<?>, Map<String, Object>> entityRows = rows.get(entity);
        return entityRows != null ? entityRows : new LinkedHashMap<>();
    }

    public VertexState getVertexState(DFDataTree.Vertex vertex) {
        return states.computeIfAbsent(vertex, VertexState::new);
    }

    public final class VertexState {

        private final DFDataTree.Vertex vertex;
        private SelectionDescription selection = new SelectionDescription();

        private VertexState(DFDataTree.Vertex vertex) {
            this.vertex = vertex;
        }

        public SelectionDescription getSelection() {
            return selection;
        }

        public void setSelection(SelectionDescription selection) {
            this.selection = selection;
        }

        /**
         * Row ids of the vertex's entity in display order.
         */
        public List<? extends Comparable<?>> getIds() {
            return new ArrayList<>(getRows(vertex.getEntity()).keySet());
        }
    }
}
