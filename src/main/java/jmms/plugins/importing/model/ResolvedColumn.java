/*
 * Binds a column to a concrete entity field, its ORM mapping and a validator, together with the
 * resolved relation path to that field. The first constructor builds an input column tied to a
 * sheet header and position. The second builds a derived column that has no header, position,
 * relations or validator and instead refers to a field of another resolved record. isInputColumn
 * tells the two kinds apart, and the header- and relation-based getters apply only to the kind
 * that has them.
 */
package jmms.plugins.importing.model;

import java.util.List;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.engine.validate.Validator;

import leap.orm.mapping.FieldMapping;

public final class ResolvedColumn {

    protected final ImportColumn header;
    protected final int          index;
    protected final List<ResolvedRelation> relations;

    protected final MetaEntity  entity;
    protected final MetaField   field;
    protected final FieldMapping mapping;

    //在model上设置的校验规则和类型信息
    protected final Validator   validator;

    protected final ResolvedRecord fromRecord;
    protected final MetaField      fromField;

    public ResolvedColumn(ImportColumn header, MetaEntity entity, MetaField field, FieldMapping mapping,
                          Validator validator, List<ResolvedRelation> relations) {
        this.header    = header;
        // A header index of 1, the first sheet column, becomes position 0.
        this.index     = header.getIndex() - 1; //从0开始
        this.relations = relations;
        this.entity    = entity;
        this.field     = field;
        this.mapping   = mapping;
        this.validator = validator;

        this.fromRecord = null;
        this.fromField = null;
    }

    public ResolvedColumn(MetaEntity entity, MetaField field, FieldMapping mapping, ResolvedRecord fromRecord,
                          MetaField fromField) {
        this.header    = null;
        // -1 marks the absence of a sheet position, and toString prints it for derived columns.
        this.index     = -1;
        this.relations = null;
        this.entity    = entity;
        this.field     = field;
        this.mapping   = mapping;
        this.validator = null;

        this.fromRecord = fromRecord;
        this.fromField = fromField;
    }

    /**
     * Input columns are those built from an ImportColumn header.
     */
    public boolean isInputColumn() {
        return null != header;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return field.getName();
    }

    /**
     * Input columns only: the header is null for derived columns.
     */
    public String getInputTitle() {
        return header.getTitle();
    }

    /**
     * False for derived columns, whose relations are null, and for an empty list.
     */
    public boolean hasRelations() {
        return null != relations && relations.size() > 0;
    }

    /**
     * Call only after hasRelations() returns true; otherwise a null or empty list makes this fail.
     */
    public ResolvedRelation getFirstRelation() {
        return relations.get(0);
    }

    public ResolvedRelation getLastRelation() {
        return relations.get(relations.size() - 1);
    }

    public List<ResolvedRelation> getRelations() {
        return relations;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public MetaField getField() {
        return field;
    }

    public FieldMapping getMapping() {
        return mapping;
    }

    public Validator getValidator() {
        return validator;
    }

    public ResolvedRecord getFromRecord() {
        return fromRecord;
    }

    public MetaField getFromField() {
        return fromField;
    }

    @Override
    public String toString() {
        // Input columns print the original one-based index and derived ones print -1, for example
        // "-1 -> name".
        return (null == header ? index : header.getIndex()) + " -> " + field.getName();
    }
}
