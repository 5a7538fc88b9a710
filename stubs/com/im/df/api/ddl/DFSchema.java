// Stand-in for the host application's API (com.im.df.api.ddl), written from its callers.
package com.im.df.api.ddl;

import java.util.ArrayList;

/**
 * The schema: its entities, and the logged-in user with that user's export permission.
 */
public final class DFSchema {

    private final String name;
    private final String userName;
    private final boolean exportAllowed;
    private final Items<DFEntity> entities = new Items<>();

    public DFSchema(String name, String userName, boolean exportAllowed) {
        this.name = name;
        this.userName = userName;
        this.exportAllowed = exportAllowed;
    }

    public String getName() {
        return name;
    }

    public Items<DFEntity> getEntities() {
        return entities;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isExportAllowed() {
        return exportAllowed;
    }

    public DFEntity addEntity(String id, String entityName) {
        DFEntity entity = new DFEntity(id, entityName);
        entities.add(entity);
        return entity;
    }

    /**
     * A list of schema items that finds an item by its id.
     */
    public static final class Items<T extends DFItem> extends ArrayList<T> {

        public T findItemById(String id) {
            for (T item : this) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
            return null;
        }
    }
}
