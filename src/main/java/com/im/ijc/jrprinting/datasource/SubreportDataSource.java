/*
 * Feeds an edge subreport by splitting the current main-report row, read from
 * MainReportDataSource, into one subreport row per value of its multi-valued cells. When the main
 * row's id changes, indexInRow restarts at 0 and the multi-valued cells are cached as arrays. Each
 * next call then builds a row from the values at indexInRow, with single-valued cells only in the
 * first row. Rows whose id was printed before are skipped, an optional per-entity limit ends the
 * subreport early, and getEdgeTitle reports how many rows are shown.
 */
package com.im.ijc.jrprinting.datasource;

import com.chemaxon.ijc.commons.datarequest.api.RelationalData;
import com.chemaxon.ijc.commons.datarequest.api.RelationalData.Cell;
import com.chemaxon.ijc.commons.datarequest.api.RelationalData.Row;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.jrprinting.JRPrintContext;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.openide.util.NbBundle;

/**
 * DataSource implementation for edge subreports.
 */
@NbBundle.Messages({
    "TITLE_TruncatedEdgeNameFmt={0} ({1}/{2})"
})
public final class SubreportDataSource implements JRDataSource {

    private static final Logger LOG = Logger.getLogger(MainReportDataSource.class
            .getName());

    // Marks that no row limit was found for this entity.
    private static final int NOT_SET = -1;
    
    private final JRPrintContext printContext;
    private final String entityId;
    private final String idFieldId;
    // Row limit per main row, read from the print context, or NOT_SET.
    private final int maxRowCount;
    private final MainReportDataSource mainDS;
    // Values of each multi-valued cell of the current main row, keyed by field id; rebuilt
    // whenever the main row changes.
    private final Map<String, Object[]> multiCellCache = new HashMap<>();
    // Ids already printed; kept across all main rows, as nothing here clears it when the main row
    // changes.
    private final Set<Object> printedIds = new HashSet<>();
    
    private Map<String, Object> currentRow;
    // Id of the main row that the cache and indexInRow belong to; null before the first row, so
    // the first call takes the reset path.
    private Comparable<?> prevRowId;
    private int indexInRow;

    SubreportDataSource(JRPrintContext printContext, String entityId, 
            DFSchema schema, MainReportDataSource mainDS) {
        
        this.printContext = printContext;
        this.entityId = entityId;
        this.mainDS = mainDS;
        
        maxRowCount = getMaxRowCount();
        idFieldId = getIdFieldId(schema);
    }
    
    private String getIdFieldId(DFSchema schema) {
        final DFEntity entity = schema.getEntities().findItemById(entityId);
        
        if (entity != null) {
            return entity.getIdField().getId();
        } else {
            // Without the entity, the id field used to skip duplicates cannot be known, so
            // construction fails.
            throw new IllegalStateException("Cannot find entity: " + entityId + " in schema " + schema.getName());
        }
    }
    
    private int getMaxRowCount() {
        // The component name is the entity id followed by the MAX_REPORT_COUNT suffix.
        final String maxReportCountName = entityId + JRXMLTemplateBuilder.MAX_REPORT_COUNT;
        
        try {
            final Object maxCount = printContext.getComponent(maxReportCountName);
            
            // A missing or non-Integer component means no limit.
            if (!(maxCount instanceof Integer)) {
                return NOT_SET;
            }
            
            return (Integer) maxCount;
        } catch (JRException ex) {
            // A failed lookup is logged at FINE and also leaves the limit unset.
            LOG.log(Level.FINE, NbBundle.getMessage(MainReportDataSource.class, 
                    "MSG_cannotFindComponent", maxReportCountName), ex);
        }
        
        return NOT_SET;
    }
    
    private void cacheMultiCellValues(RelationalData.Row mainRow) {
        multiCellCache.clear();
        
        for (Cell cell : mainRow.cells()) {
            final Object cellValue = cell.value();
            
            if (cellValue instanceof Multimap) {
                final Multimap cellValueMultimap = (Multimap) cellValue;
                final Object[] values = cellValueMultimap.values().toArray();
                
                multiCellCache.put(cell.fieldId(), values);
            }
        }
    }

    private Map<String, Object> getNextRow() {
        final Row mainRow = mainDS.getCurrentRow();
        
        // Each call on the same main row moves one value further; a new main row starts over at
        // index 0.
        if (!mainRow.id().equals(prevRowId)) {
            indexInRow = 0;
            prevRowId = mainRow.id();
            
            cacheMultiCellValues(mainRow);
        } else {
            indexInRow++;
        }
                
        final Map<String, Object> result = new HashMap<>();
        
        for (Cell cell : mainRow.cells()) {
            final String fieldId = cell.fieldId();
            final Object value = getFieldValue(fieldId, cell.value());
            
            // Cells with no value at this index are left out, so past every array's end the row is
            // empty.
            if (value != null) {
                if (idFieldId.equals(fieldId)) {
                    // The id check comes before the id is stored, so a duplicate drops the whole
                    // row.
                    if (printedIds.contains(value)) {
                        // a row with given ID was already printed, 
                        //  so return null and next() skips it
                        return null;
                    } else {
                        // Example: id values 7 and 7 in one main row; index 0 records 7, index 1
                        // returns null, and next retries at index 2, which is empty.
                        printedIds.add(value);
                    }
                }
                
                result.put(fieldId, value);
            }
        }
        
        return result;
    }
    
    private Object getFieldValue(String fieldId, Object cellValue) {
        if (cellValue instanceof Multimap) {
            // this field has multiple values
            final Object[] values = multiCellCache.get(fieldId);
            
            // A cell with fewer values just stops contributing: a 2-value cell is absent at index
            // 2 while a 3-value cell still gives its third value.
            if (values.length > indexInRow) {
                return values[indexInRow];
            }
        } 
        // normal field
        else if (indexInRow == 0) {
            // Single-valued cells appear only in the first subreport row of each main row.
            return cellValue;
        }
        
        return null;
    }

    @Override
    public boolean next() throws JRException {
        // Null means a duplicate id; each retry moves to the next index and ends at the latest on
        // the empty row past the last value, which has no id.
        do {
            currentRow = getNextRow();
        } while (currentRow == null);
        
        // indexInRow is zero-based. For example, a limit of 3 allows indexes 0, 1 and 2. A row
        // past the limit is not printed, so its id is not kept as printed.
        if (maxRowCount != NOT_SET) {
            if (indexInRow >= maxRowCount) {
                printedIds.remove(currentRow.get(idFieldId));
                return false;
            }
        }
        
        // An empty row ends the subreport for this main row. It comes from running out of values.
        return !currentRow.isEmpty();
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException {
        Preconditions.checkNotNull(field, "field");

        final String fieldId = field.getName();
        Object fieldValue = currentRow.get(fieldId);

        // Multi-valued cells are already split by getNextRow, so only string arrays need joining,
        // one element per line.
        if (fieldValue instanceof String[]) {
            final String[] fieldValueStrArr = (String[]) fieldValue;
            fieldValue = Joiner.on("\n").join(fieldValueStrArr);
        }

        return fieldValue;
    }

    public String getEdgeTitle(String title) {
        final int realCount = getRowSize();
        final int displayCount;
        
        // Example: 5 values with a limit of 3 pass the title, 3 and 5 to the format; with no
        // limit, or only 2 values, both counts are the real count.
        if (maxRowCount != NOT_SET && realCount > maxRowCount) {
            displayCount = maxRowCount;
        } else {
            displayCount = realCount;
        }
        
        return NbBundle.getMessage(
                SubreportDataSource.class, "TITLE_TruncatedEdgeNameFmt", 
                title, displayCount, realCount);
    }
    
    // the largest number of values in any multi-valued cell of the current main row, at least 1
    private int getRowSize() {
        int result = 1;
        
        for (Cell cell : mainDS.getCurrentRow().cells()) {
            final Object cellValue = cell.value();
            if (cellValue instanceof Multimap) {
                final Multimap cellValueMultimap = (Multimap) cellValue;
                final int valuesSize = cellValueMultimap.values().size();
                
                if (valuesSize > result) {
                    result = valuesSize;
                }
            }
        }
        
        return result;
    }

}
