// Stand-in for the host application's API (com.im.df.api.friend.commons), written from its callers.
package com.im.df.api.friend.commons;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;

public final class DFFieldsUtils {

    private DFFieldsUtils() {
    }

    /**
     * The schema field that the reference names; absent when the schema has none.
     */
    public static Optional<DFField> getDFField(FieldReference reference, DFSchema schema) {
        DFEntity entity = schema.getEntities().findItemById(reference.getEntityId());
        if (entity == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(entity.getFields().findItemById(reference.getFieldId()));
    }
}
