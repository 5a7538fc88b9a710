/*
 * Feeds a JasperReports main report with rows of a result set, fetched lazily in chunks of
 * CHUNK_SIZE ids. The constructor splits the ids into chunks and maps each data-tree vertex to the
 * report fields of its entity. next walks the ids in order and fetches a chunk through getData
 * only when the previous one is used up, reporting progress and checking for cancellation on each
 * call. getFieldValue reads from the current row. SubreportDataSource instances, one per report
 * name, read that same row through getCurrentRow to print its multi-valued cells.
 */
package com.im.ijc.jrprinting.datasource;

import com.chemaxon.ijc.commons.datarequest.api.EntityDataResponse;
import com.chemaxon.ijc.commons.datarequest.api.MultiEntityDataResponse;
import com.chemaxon.ijc.commons.datarequest.api.RelationalData;
import com.chemaxon.ijc.commons.datarequest.api.RelationalDataRequest;
import com.chemaxon.ijc.commons.datarequest.api.RelationalDataResponse;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.im.commons.Pair;
import com.im.commons.progress.DFFeedback;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFDataTree.Vertex;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.request.RelationalDataRequests;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.CannotExportDataException;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.jrprinting.JRPrintContext;
import com.im.ijc.jrprinting.JRPrintUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.openide.util.NbBundle;

@NbBundle.Messages({
    "MSG_statusFillingReport=Filling report...",
    "MSG_cannotFindComponent=Cannot find component {0}"
})
public final class MainReportDataSource implements JRDataSource {

    // Number of ids per data request; for example, 450 ids give chunks of 200, 200 and 50.
    private static final int CHUNK_SIZE = 200;
    private static final Logger LOGGER = Logger.getLogger(MainReportDataSource.class
            .getName());
    
    private final Map<String, SubreportDataSource> subreports = new HashMap<>();
    private final JRPrintContext printContext;
    // Fields grouped by the data-tree vertex of their entity; passed to every data request to say
    // which fields to load.
    private final SetMultimap<Vertex, DFField> entitiesToFields;
    private final List<List<Comparable<?>>> allIds;
    
    private final DFFeedback feedback;
    
    private final DFResultSet resultSet;
    private final DFDataTree dataTree;
    private final Vertex rootVertex;
    
    // Ids of the current chunk; rows are looked up by these ids in turn, so row order follows the
    // order of the ids list.
    private List<Comparable<?>> chunkIds;
    
    private RelationalData chunkData;
    private RelationalData.Row currentRow;
    // -1 because next increments this as well
    // initialization happens at the first next() call
    private int chunkIndex = -1;
    private int indexInChunk = -1;
    private int rowIndex = -1;

    public MainReportDataSource(DFResultSet resultSet, List<Comparable<?>> ids, 
            JRPrintContext printContext, DFFeedback feedback, WidgetContainer widgetContainer) {
        
        Preconditions.checkNotNull(resultSet, "resultSet");
        Preconditions.checkNotNull(ids, "ids");
        Preconditions.checkNotNull(printContext, "printContext");
        Preconditions.checkNotNull(feedback, "feedback");
        Preconditions.checkNotNull(widgetContainer, "widgetContainer");
        
        this.resultSet = resultSet;
        this.printContext = printContext;
        this.feedback = feedback;
        
        dataTree = resultSet.getDataTree();
        rootVertex = dataTree.getRootVertex();
        
        allIds = Lists.partition(ids, CHUNK_SIZE);
        // Must come after rootVertex is set, because the field lookup searches the tree from it.
        entitiesToFields = getEntitiesToFields(widgetContainer);
        
        // Progress runs up to ids.size(), one step per row passed through next.
        feedback.switchToDeterminate(ids.size());
    }
    
    RelationalData.Row getCurrentRow() {
        return currentRow;
    }
    
    private SetMultimap<DFDataTree.Vertex, DFField> getEntitiesToFields(WidgetContainer widgetContainer) {
        final SetMultimap<Vertex, DFField> multimap = HashMultimap.create();

        final Iterable<? extends DFField> fields = JRPrintUtilities
                 .getFields(widgetContainer);

        for (DFField field : fields) {
            final DFEntity entity = field.getEntity();
            final Vertex vertex = DIFUtilities
                     .findEntityInDataTree(rootVertex, entity);

            if (vertex != null) {
                multimap.put(vertex, field);
            } else {
                // A field whose entity is not in the tree is left out of the requests.
                LOGGER.log(Level.WARNING, "Entity {0} not found in vertex {1}", new Object[]{entity, rootVertex});
            }
        }

        return multimap;
    }
    
    private RelationalData getNextChunk() {
        feedback.addMessage(
                DFFeedback.Type.PROGRESS_MESSAGE, 
                NbBundle.getMessage(MainReportDataSource.class, "MSG_statusFillingReport"), 
                null
        );
        
        // Advancing before the bounds check means that once all chunks are used, every later call
        // also returns null.
        chunkIndex++;
        indexInChunk = -1;
        
        // Null here is the end of data for getNextRow; the progress message above is still posted
        // on this final call.
        if (chunkIndex >= allIds.size()) {
            return null;
        }
        
        chunkIds = allIds.get(chunkIndex);
        return getData(chunkIds);
    }
    
    private RelationalData.Row getNextRow() {
        rowIndex++;
        indexInChunk++;
        
        // Trace with 450 ids: the first call has no chunk, loads chunk 0 and reads index 0; after
        // 200 rows indexInChunk reaches 200 and chunk 1 loads; after chunk 2's 50 rows chunkIndex
        // becomes 3 and null ends the data.
        if (chunkData == null ||  indexInChunk >= chunkData.numberOfRows()) {
            chunkData = getNextChunk();
            // reset indexInChunk to 0
            indexInChunk++;
            
            if (chunkData == null) {
                // end reached
                return null;
            }
        }
        // Rows are fetched by id rather than by position, taking the id at indexInChunk from this
        // chunk's id list.
        return chunkData.row(chunkIds.get(indexInChunk));
    }

    @Override
    public boolean next() throws JRException {
        currentRow = getNextRow();

        // Checked after the row is fetched; a cancel stops filling by throwing an unchecked
        // CancellationException out of next.
        if (feedback.isCancelled()) {
            throw new CancellationException();
        }
        
        feedback.progress(rowIndex);
        
        // False once the ids are used up; currentRow is then null.
        return currentRow != null;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException {
        Preconditions.checkNotNull(field, "field");
        
        final String fieldId = field.getName();
        // The report field name is used directly as the data field id when reading the row.
        Object fieldValue = currentRow.value(fieldId);
        
        // A multi-valued cell yields only its first value here, or null when it has none; the
        // subreport data sources print all of them.
        if (fieldValue instanceof Multimap) {
            final Multimap fieldValueMultimap = (Multimap) fieldValue;
            fieldValue = Iterables.getFirst(fieldValueMultimap.values(), null);
            
        } else if (fieldValue instanceof String[]) {
            final String[] fieldValueStrArr = (String[]) fieldValue;
            
            // A string array becomes one value, one element per line; {"a","b"} becomes "a\nb".
            fieldValue = Joiner.on("\n").join(fieldValueStrArr);
        }
        
        return fieldValue;
    }
    
    public SubreportDataSource getEdgeDatasource(String entityId, String reportName) {
        // One data source is kept per report name, so entityId counts only on the first request
        // for that name; the same source then serves every later main row.
        if (!subreports.containsKey(reportName)) {
            subreports.put(reportName, 
                    new SubreportDataSource(printContext, entityId, resultSet.getDataTree().getSchema(), this));
        }
        
        return subreports.get(reportName);
    }
    
    /** 
     * Get a RelationalData based on a list of ids.
     */
    private RelationalData getData(List<? extends Comparable<?>> ids) {
        final DFSchema schema = dataTree.getSchema();
        
        // Checked before each chunk request, so filling stops with CannotExportDataException when
        // export is not allowed.
        if (!AccessControls.canExportData(schema)) {
            throw new CannotExportDataException();
        }
        
        // prepare gives both the request to run and the multi-entity response that the processed
        // entity responses are added to.
        final Pair<RelationalDataRequest, MultiEntityDataResponse> pair 
                = RelationalDataRequests.prepare(
                        resultSet, rootVertex, ids, entitiesToFields);
        
        final RelationalDataRequest request = pair.first;
        
        final RelationalDataResponse response 
                = RelationalDataRequests.process(schema, request, null);

        // The raw response is filtered against the result set before its parts are added.
        final RelationalDataResponse filteredResponse 
                = RelationalDataRequests.filterResponse(response, resultSet);
        
        final Iterator<EntityDataResponse> filteredResponses = filteredResponse.getResponses();
        
        final MultiEntityDataResponse multiResponse = pair.second;
        
        while (filteredResponses.hasNext()) {
            multiResponse.add(filteredResponses.next());
        }
        
        // merge builds the RelationalData whose rows next reads by id.
        return multiResponse.merge();
    }
    
}
