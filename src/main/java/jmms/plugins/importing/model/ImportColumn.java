/*
 * Describes one column of an imported sheet: its position, its header title, and optionally the
 * entity field it maps to through a chain of relation names. ImportSheet sets the field name and
 * relations, and ResolvedColumn later reads the index as one-based and shifts it to zero-based.
 */
package jmms.plugins.importing.model;

import leap.core.validation.annotations.Min;
import leap.core.validation.annotations.Required;

public class ImportColumn {

    /**
     * One-based position, so the validation annotation rejects anything below 1.
     */
    @Min(1)
    protected int      index;
    @Required
    protected String   title;
    protected String[] relations;
    protected String   fieldName;

    public ImportColumn() {
    }

    public ImportColumn(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public ImportColumn(int index, String title, String fieldName) {
        this.index = index;
        this.title = title;
        this.fieldName = fieldName;
    }

    /**
     * Relations are the path segments that lead to the field.
     */
    public ImportColumn(int index, String title, String fieldName, String... relations) {
        this.index = index;
        this.title = title;
        this.fieldName = fieldName;
        this.relations = relations;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getRelations() {
        return relations;
    }

    public void setRelations(String[] relations) {
        this.relations = relations;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * True as soon as a field name is set, even an empty one; a title alone never makes a column
     * mapped.
     */
    public boolean isMapping() {
        return null != fieldName;
    }

    @Override
    public String toString() {
        // Index 3 with relations [dept, company] and field "name" renders as "3 ->
        // dept.company.name". An unmapped column falls back to its title, as in "3 -> Name".
        StringBuilder s = new StringBuilder();
        s.append(index).append(" -> ");
        if (null != relations && relations.length > 0) {
            for (String relation : relations) {
                s.append(relation).append('.');
            }
        }
        if (null != fieldName) {
            s.append(fieldName);
        } else {
            s.append(title);
        }
        return s.toString();
    }
}
