// Stand-in for the host application's API (com.im.df.api.util), written from its callers.
package com.im.df.api.util;

import com.im.df.api.ddl.DFDataTree.Vertex;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFSchema;

public final class DIFUtilities {

    private DIFUtilities() {
    }

    public static String getIJCUsername(DFSchema schema) {
        return schema.getUserName();
    }

    /**
     * The vertex of the entity at or below root, or null.
     */
    public static Vertex findEntityInDataTree(Vertex root, DFEntity entity) {
        if (root.getEntity().equals(entity)) {
            return root;
        }
        for (Vertex child : root.getChildren()) {
            Vertex found = findEntityInDataTree(child, entity);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
