// Stand-in for the host application's API (com.im.df.api.ddl), written from its callers.
package com.im.df.api.ddl;

/**
 * A table of the schema. Its first field is its id field.
 */
public final class DFEntity implements DFItem {

    private final String id;
    private final String name;
    private final DFSchema.Items<DFField> fields = new DFSchema.Items<>();

    DFEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public DFField getIdField() {
        return fields.get(0);
    }

    public DFSchema.Items<DFField> getFields() {
        return fields;
    }

    public DFField addField(String fieldId, String fieldName, Class<?> fieldClass) {
        DFField field = new DFField(this, fieldId, fieldName, fieldClass);
        fields.add(field);
        return field;
    }

    @Override
    public String toString() {
        return name;
    }
}
