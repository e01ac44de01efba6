/*
 * Accumulates row counts and per-row error messages for an import. Counters are set directly or
 * driven through the Reporter that reporter() returns. That reporter requires processing() to be
 * called for a row before its success() or fail(), because fail() keys its error by the row
 * position that processing() advanced.
 */
package jmms.plugins.importing.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jmms.plugins.importing.imp.ImportExecutor;

public class ImportResult {

    protected int            totalRows;
    protected int            processedRows;
    protected int            successRows;
    protected int            failedRows;
    /**
     * Keyed by zero-based row position. The LinkedHashMap keeps errors in the order they were
     * added.
     */
    protected Map<Integer, RowErr> errors;

    public ImportResult() {
        errors = new LinkedHashMap<>();
    }

    /**
     * Only the total is known up front; the other counters start at zero.
     */
    public ImportResult(int totalRows) {
        this();
        this.totalRows = totalRows;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getProcessedRows() {
        return processedRows;
    }

    public void setProcessedRows(int processedRows) {
        this.processedRows = processedRows;
    }

    public int getSuccessRows() {
        return successRows;
    }

    public void setSuccessRows(int successRows) {
        this.successRows = successRows;
    }

    public int getFailedRows() {
        return failedRows;
    }

    public void setFailedRows(int failedRows) {
        this.failedRows = failedRows;
    }

    public Map<Integer, RowErr> getErrors() {
        return errors;
    }

    public void setErrors(Map<Integer, RowErr> errors) {
        this.errors = errors;
    }

    /**
     * A second error for the same index replaces the first.
     */
    public void addError(Integer index, RowErr err) {
        errors.put(index, err);
    }

    /**
     * Each call returns a new reporter with its own row index, but all reporters share this
     * result's counters and error map.
     */
    public ImportExecutor.Reporter reporter() {
        return new ImportExecutor.Reporter() {
            // Starts at -1 so that the first processing() call yields row 0. After three
            // processing() calls, a fail() records its error under index 2.
            private int index = -1;

            @Override
            public void processing() {
                index++;
                processedRows++;
            }

            @Override
            public void success(List<Object> row) {
                successRows++;
            }

            @Override
            public void fail(List<Object> row, String error) {
                addError(index, new RowErr(error));
                failedRows++;
            }
        };
    }

    public static class RowErr {
        public String e;

        public RowErr(String e) {
            this.e = e;
        }
    }
}
