// Stand-in for the host application's API (com.im.df.api.ddl), written from its callers.
package com.im.df.api.ddl;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities of a view as a tree: the root entity at the top, child entities (one-to-many
 * edges) below it.
 */
public final class DFDataTree {

    private final DFSchema schema;
    private final String name;
    private final Vertex rootVertex;

    public DFDataTree(DFSchema schema, String name, DFEntity rootEntity) {
        this.schema = schema;
        this.name = name;
        this.rootVertex = new Vertex(rootEntity, null, null);
    }

    public Vertex getRootVertex() {
        return rootVertex;
    }

    public DFSchema getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public static final class Vertex {

        private final DFEntity entity;
        private final Vertex parent;
        private final DFField parentIdField;
        private final List<Vertex> children = new ArrayList<>();

        private Vertex(DFEntity entity, Vertex parent, DFField parentIdField) {
            this.entity = entity;
            this.parent = parent;
            this.parentIdField = parentIdField;
        }

        public DFEntity getEntity() {
            return entity;
        }

        public Vertex getParent() {
            return parent;
        }

        /**
         * The field of this vertex's entity that holds the id of its parent row; null at the root.
         */
        public DFField getParentIdField() {
            return parentIdField;
        }

        public List<Vertex> getChildren() {
            return children;
        }

        public Vertex addChild(DFEntity childEntity, DFField childParentIdField) {
            Vertex child = new Vertex(childEntity, this, childParentIdField);
            children.add(child);
            return child;
        }

        @Override
        public String toString() {
            return entity.getName();
        }
    }
}
