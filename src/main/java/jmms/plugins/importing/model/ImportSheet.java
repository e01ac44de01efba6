/*
 * Holds an uploaded sheet: its columns, raw row values and key field names, under a random short
 * id. Columns are either added by title and later mapped to a field by index lookup, or added
 * already mapped. Dotted mapping expressions are split into relation segments and a final field
 * name.
 */
package jmms.plugins.importing.model;

import java.util.ArrayList;
import java.util.List;

import leap.core.validation.annotations.Required;
import leap.lang.Strings;
import leap.lang.util.ShortUUID;

public class ImportSheet {

    /**
     * Defaults to a fresh random short UUID for each instance.
     */
    @Required
    protected String id = ShortUUID.randomUUID();
    @Required
    protected List<ImportColumn> columns = new ArrayList<>();
    @Required
    protected List<List<Object>> rows = new ArrayList<>();
    // 创建数据时未找到时所需的字段，唯一组合
    protected List<String> keys = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ImportColumn> getColumns() {
        return columns;
    }

    /**
     * Linear scan that returns the first column with a matching index, or null. A later column
     * with a duplicate index is never returned.
     */
    public ImportColumn getColumnByIndex(int index) {
        for (ImportColumn c : columns) {
            if (c.getIndex() == index) {
                return c;
            }
        }
        return null;
    }

    public void setColumns(List<ImportColumn> columns) {
        this.columns = columns;
    }

    public void addColumn(int col, String title) {
        columns.add(new ImportColumn(col, title));
    }

    /**
     * Maps an existing column only and fails with IllegalStateException rather than creating one.
     */
    public void setColumnMapping(int index, String fieldName) {
        ImportColumn column = getColumnByIndex(index);
        if (null == column) {
            throw new IllegalStateException("Column with index " + index + " not found");
        }
        mapping(column, fieldName);
    }

    public void addColumnMapping(int index, String fieldName) {
        // The title is the whole expression, so it keeps the dotted form while the field name and
        // relations hold its parts.
        ImportColumn column = new ImportColumn(index, fieldName);
        columns.add(column);
        mapping(column, fieldName);
    }

    /**
     * Unlike the two-argument form, the field name is stored as given without splitting on dots,
     * and the relations come from the caller.
     */
    public void addColumnMapping(int index, String fieldName, String... relations) {
        ImportColumn column = new ImportColumn(index, fieldName);
        columns.add(column);
        column.setFieldName(fieldName);
        column.setRelations(relations);
    }

    protected void mapping(ImportColumn column, String expr) {
        // A dot must appear after the first character. A leading-dot expression such as ".name" is
        // not split and becomes the field name whole.
        if (expr.indexOf('.') > 0) {
            // "dept.company.name" yields relations [dept, company] and field name "name".
            String[]     parts     = Strings.split(expr, ".");
            List<String> relations = new ArrayList<>();
            for (int i = 0; i < parts.length - 1; i++) {
                relations.add(parts[i]);
            }
            column.setFieldName(parts[parts.length - 1]);
            column.setRelations(relations.toArray(new String[0]));
        } else {
            column.setFieldName(expr);
        }
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    public void setRows(List<List<Object>> rows) {
        this.rows = rows;
    }

    public void addRow(List<Object> row) {
        rows.add(row);
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }
}
