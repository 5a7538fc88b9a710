// Stand-in for the host application's API (com.im.df.api.friend.data.request), written from its callers.
package com.im.df.api.friend.data.request;

import com.chemaxon.ijc.commons.datarequest.api.EntityDataResponse;
import com.chemaxon.ijc.commons.datarequest.api.MultiEntityDataResponse;
import com.chemaxon.ijc.commons.datarequest.api.RelationalDataRequest;
import com.chemaxon.ijc.commons.datarequest.api.RelationalDataResponse;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.im.commons.Pair;
import com.im.commons.progress.DFFeedback;
import com.im.df.api.ddl.DFDataTree.Vertex;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the requested fields from the rows that a result set holds in memory.
 */
public final class RelationalDataRequests {

    private RelationalDataRequests() {
    }

    /**
     * The request for those root ids and those fields per vertex, and an empty response to merge
     * the answers into.
     */
    public static Pair<RelationalDataRequest, MultiEntityDataResponse> prepare(DFResultSet resultSet,
            Vertex root, List<? extends Comparable<?>> ids, SetMultimap<Vertex, DFField> fields) {
        return Pair.of(new RelationalDataRequest(resultSet, root, ids, fields), new MultiEntityDataResponse(ids));
    }

    /**
     * One response per vertex of the request. A root field gives its value; a field of a child
     * entity gives a Multimap of that root row's child rows, child row id to value, in child order.
     */
    public static RelationalDataResponse process(DFSchema schema, RelationalDataRequest request, DFFeedback feedback) {
        DFResultSet rs = request.getResultSet();
        List<EntityDataResponse> responses = new ArrayList<>();
        for (Vertex vertex : request.getFields().keySet()) {
            Map<Comparable<?>, Map<String, Object>> byRootId = new LinkedHashMap<>();
            for (Comparable<?> rootId : request.getRootIds()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (vertex.getParent() == null) {
                    Map<String, Object> row = rs.getRows(vertex.getEntity()).get(rootId);
                    if (row == null) {
                        continue;
                    }
                    for (DFField field : request.getFields().get(vertex)) {
                        values.put(field.getId(), row.get(field.getId()));
                    }
                } else {
                    List<Map<String, Object>> rows = rowsBelow(rs, vertex, rootId);
                    for (DFField field : request.getFields().get(vertex)) {
                        ListMultimap<Object, Object> childValues = LinkedListMultimap.create();
                        for (Map<String, Object> row : rows) {
                            childValues.put(row.get(vertex.getEntity().getIdField().getId()), row.get(field.getId()));
                        }
                        values.put(field.getId(), childValues);
                    }
                }
                byRootId.put(rootId, values);
            }
            responses.add(new EntityDataResponse(vertex, byRootId));
        }
        return new RelationalDataResponse(responses);
    }

    /**
     * Keeps only the root rows, and the child rows, that the result set holds.
     */
    public static RelationalDataResponse filterResponse(RelationalDataResponse response, DFResultSet resultSet) {
        List<EntityDataResponse> filtered = new ArrayList<>();
        for (EntityDataResponse r : (Iterable<EntityDataResponse>) response::getResponses) {
            Vertex root = r.getVertex();
            while (root.getParent() != null) {
                root = root.getParent();
            }
            Map<Comparable<?>, Map<String, Object>> childRows = resultSet.getRows(r.getVertex().getEntity());
            Map<Comparable<?>, Map<String, Object>> byRootId = new LinkedHashMap<>();
            for (Map.Entry<Comparable<?>, Map<String, Object>> e : r.getValuesByRootId().entrySet()) {
                if (!resultSet.getRows(root.getEntity()).containsKey(e.getKey())) {
                    continue;
                }
                Map<String, Object> values = new LinkedHashMap<>();
                for (Map.Entry<String, Object> v : e.getValue().entrySet()) {
                    Object value = v.getValue();
                    if (value instanceof Multimap) {
                        ListMultimap<Object, Object> kept = LinkedListMultimap.create();
                        for (Map.Entry<?, ?> child : ((Multimap<?, ?>) value).entries()) {
                            if (childRows.containsKey(child.getKey())) {
                                kept.put(child.getKey(), child.getValue());
                            }
                        }
                        value = kept;
                    }
                    values.put(v.getKey(), value);
                }
                byRootId.put(e.getKey(), values);
            }
            filtered.add(new EntityDataResponse(r.getVertex(), byRootId));
        }
        return new RelationalDataResponse(filtered);
    }

    /**
     * The rows of the vertex's entity that lie below the root row, through each edge's parent id
     * field.
     */
    private static List<Map<String, Object>> rowsBelow(DFResultSet rs, Vertex vertex, Comparable<?> rootId) {
        if (vertex.getParent() == null) {
            Map<String, Object> row = rs.getRows(vertex.getEntity()).get(rootId);
            return row == null ? Collections.<Map<String, Object>>emptyList() : Collections.singletonList(row);
        }
        List<Object> parentIds = new ArrayList<>();
        for (Map<String, Object> parentRow : rowsBelow(rs, vertex.getParent(), rootId)) {
            parentIds.add(parentRow.get(vertex.getParent().getEntity().getIdField().getId()));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : rs.getRows(vertex.getEntity()).values()) {
            if (parentIds.contains(row.get(vertex.getParentIdField().getId()))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
