// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.Objects;

/**
 * Names one field of the schema by its entity id and field id.
 */
public final class FieldReference {

    private final String entityId;
    private final String fieldId;

    public FieldReference(String entityId, String fieldId) {
        this.entityId = entityId;
        this.fieldId = fieldId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldReference
                && entityId.equals(((FieldReference) obj).entityId)
                && fieldId.equals(((FieldReference) obj).fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId, fieldId);
    }

    @Override
    public String toString() {
        return entityId + "." + fieldId;
    }
}
