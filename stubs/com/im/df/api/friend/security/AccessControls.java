// Stand-in for the host application's API (com.im.df.api.friend.security), written from its callers.
package com.im.df.api.friend.security;

import com.im.df.api.ddl.DFSchema;

public final class AccessControls {

    private AccessControls() {
    }

    /**
     * True only when the schema's user may export data.
     */
    public static boolean canExportData(DFSchema schema) {
        return schema.isExportAllowed();
    }
}
