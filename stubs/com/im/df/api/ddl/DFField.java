// Stand-in for the host application's API (com.im.df.api.ddl), written from its callers.
package com.im.df.api.ddl;

public final class DFField implements DFItem {

    private final DFEntity entity;
    private final String id;
    private final String name;
    private final Class<?> fieldClass;

    public DFField(DFEntity entity, String id, String name, Class<?> fieldClass) {
        this.entity = entity;
        this.id = id;
        this.name = name;
        this.fieldClass = fieldClass;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public DFEntity getEntity() {
        return entity;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    @Override
    public String toString() {
        return entity.getName() + "." + name;
    }
}
