// Stand-in for the host application's API (com.chemaxon.ijc.commons.datarequest.api), written from its callers.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the responses of several vertices and merges them into one row per requested root id.
 */
public final class MultiEntityDataResponse {

    private final List<? extends Comparable<?>> rootIds;
    private final List<EntityDataResponse> responses = new ArrayList<>();

    public MultiEntityDataResponse(List<? extends Comparable<?>> rootIds) {
        this.rootIds = rootIds;
    }

    public void add(EntityDataResponse response) {
        responses.add(response);
    }

    public RelationalData merge() {
        RelationalData data = new RelationalData();
        for (Comparable<?> id : rootIds) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (EntityDataResponse response : responses) {
                Map<String, Object> entityValues = response.getValuesByRootId().get(id);
                if (entityValues != null) {
                    values.putAll(entityValues);
                }
            }
            data.add(new RelationalData.Row(id, values));
        }
        return data;
    }
}
