// Stand-in for the host application's API (com.im.df.api.ddl), written from its callers.
package com.im.df.api.ddl;

public interface DFItem {

    String getId();

    String getName();
}
