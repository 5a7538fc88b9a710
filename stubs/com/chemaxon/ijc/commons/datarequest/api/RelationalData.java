// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the root entity by id. A root field's value is the plain value; a field of a child
 * entity gives a Multimap (child row id to value, in child order) of that root row's child rows.
 */
public final class RelationalData {

    private final Map<Comparable<?>, Row> rows = new LinkedHashMap<>();

    void add(Row row) {
        rows.put(row.id(), row);
    }

    public int numberOfRows() {
        return rows.size();
    }

    public Row row(Comparable<?> id) {
        return rows.get(id);
    }

    public static final class Row {

        private final Comparable<?> id;
        private final Map<String, Object> values;

        Row(Comparable<?> id, Map<String, Object> values) {
            this.id = id;
            this.values = values;
        }

        public Comparable<?> id() {
            return id;
        }

        public Object value(String fieldId) {
            return values.get(fieldId);
        }

        public List<Cell> cells() {
            List<Cell> cells = new ArrayList<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                cells.add(new Cell(e.getKey(), e.getValue()));
            }
            return cells;
        }
    }

    public static final class Cell {

        private final String fieldId;
        private final Object value;

        Cell(String fieldId, Object value) {
            this.fieldId = fieldId;
            this.value = value;
        }

        public String fieldId() {
            return fieldId;
        }

        public Object value() {
            return value;
        }
    }
}
