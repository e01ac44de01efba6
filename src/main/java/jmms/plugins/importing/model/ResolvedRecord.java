/*
 * Forms a tree of entity records resolved for an import. Each node holds its entity's columns
 * keyed by field name, candidate lookup keys, required fields, and child records reached through
 * to-one and to-many relations. A root has no originating relation and uses the entity name as its
 * path, while a child takes its path from the relation it came through. The identity fields are
 * final; the join relations, join-table mapping, inverse to-one relation, title column and key
 * column are set after construction and stay null until then.
 */
package jmms.plugins.importing.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;

import leap.lang.Collections2;
import leap.orm.mapping.EntityMapping;

public final class ResolvedRecord {

    protected final String path;
    protected final String parentKey;
    protected final ResolvedRelation fromRelation;
    protected final MetaEntity    entity;
    protected final EntityMapping entityMapping;
    /**
     * Insertion order is kept, and a second column for the same field name replaces the first.
     */
    protected final Map<String, ResolvedColumn> columns       = new LinkedHashMap<>(); //entity fields include related
    protected final List<Key>                   keys          = new ArrayList<>();
    protected final List<ResolvedRecord>        toOneRecords  = new ArrayList<>();
    protected final List<ResolvedRecord>        toManyRecords = new ArrayList<>();
    protected final List<RequiredField>         requiredFields = new ArrayList<>();

    protected MetaRelation   joinFromRelation;  //join from
    protected MetaRelation   joinTargetRelation; //join target
    protected EntityMapping  joinEntityMapping;  //join table mapping
    protected MetaRelation   inverseToOneRelation;

    protected ResolvedColumn titleColumn;
    protected ResolvedColumn keyColumn;

    /**
     * Root constructor: with no parent key and no relation, the path becomes the entity name.
     */
    public ResolvedRecord(MetaEntity entity, EntityMapping entityMapping) {
        this(null, null, entity, entityMapping);
    }

    public ResolvedRecord(String parentKey, ResolvedRelation fromRelation, MetaEntity entity, EntityMapping entityMapping) {
        this.parentKey     = parentKey;
        // A child's path comes from its relation rather than from its entity, so two children of
        // the same entity reached by different relations keep distinct paths.
        this.path          = null == fromRelation ? entity.getName() : fromRelation.getPath();
        this.fromRelation  = fromRelation;
        this.entity        = entity;
        this.entityMapping = entityMapping;
    }

    /**
     * True when there are no child records of either kind; columns and keys do not affect it.
     */
    public boolean isSingle() {
        return toOneRecords.isEmpty() && toManyRecords.isEmpty();
    }

    public String getPath() {
        return path;
    }

    public String getParentKey() {
        return parentKey;
    }

    public ResolvedRelation getFromRelation() {
        return fromRelation;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public EntityMapping getEntityMapping() {
        return entityMapping;
    }

    public Map<String, ResolvedColumn> getColumns() {
        return columns;
    }

    public ResolvedColumn getColumn(String name) {
        return columns.get(name);
    }

    public void addColumn(ResolvedColumn column) {
        columns.put(column.getField().getName(), column);
    }

    public ResolvedColumn getTitleColumn() {
        return titleColumn;
    }

    public void setTitleColumn(ResolvedColumn titleColumn) {
        this.titleColumn = titleColumn;
    }

    public ResolvedColumn getKeyColumn() {
        return keyColumn;
    }

    public void setKeyColumn(ResolvedColumn keyColumn) {
        this.keyColumn = keyColumn;
    }

    public List<Key> getKeys() {
        return keys;
    }

    /**
     * Appends unconditionally, even if the same instance is already present.
     */
    public void addKey(Key key) {
        keys.add(key);
    }

    public void addKeyOnly(Key key) {
        // Key does not override equals, so contains compares identity. Only the same Key instance
        // is skipped; two keys built from the same fields are both added.
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    public List<RequiredField> getRequiredFields() {
        return requiredFields;
    }

    /**
     * No duplicate check, so adding the same name twice yields two entries.
     */
    public void addRequiredField(String name, String title) {
        requiredFields.add(new RequiredField(name, title));
    }

    public void addRequiredField(RequiredField field) {
        requiredFields.add(field);
    }

    public boolean hasToOneRecords() {
        return !toOneRecords.isEmpty();
    }

    public List<ResolvedRecord> getToOneRecords() {
        return toOneRecords;
    }

    public boolean hasToManyRecords() {
        return !toManyRecords.isEmpty();
    }

    public List<ResolvedRecord> getToManyRecords() {
        return toManyRecords;
    }

    public MetaRelation getJoinFromRelation() {
        return joinFromRelation;
    }

    public void setJoinFromRelation(MetaRelation joinFromRelation) {
        this.joinFromRelation = joinFromRelation;
    }

    public MetaRelation getJoinTargetRelation() {
        return joinTargetRelation;
    }

    public void setJoinTargetRelation(MetaRelation joinTargetRelation) {
        this.joinTargetRelation = joinTargetRelation;
    }

    public EntityMapping getJoinEntityMapping() {
        return joinEntityMapping;
    }

    public void setJoinEntityMapping(EntityMapping joinEntityMapping) {
        this.joinEntityMapping = joinEntityMapping;
    }

    public MetaRelation getInverseToOneRelation() {
        return inverseToOneRelation;
    }

    public void setInverseToOneRelation(MetaRelation inverseToOneRelation) {
        this.inverseToOneRelation = inverseToOneRelation;
    }

    @Override
    public String toString() {
        // A root for entity "User" with 4 columns prints "User(4 columns)".
        return path + "(" + columns.size() + " columns" + ")";
    }

    /**
     * One set of fields that together form a lookup key. Fields keep insertion order, and
     * duplicates are not rejected.
     */
    public static final class Key {

        protected List<MetaField> fields = new ArrayList<>();

        public Key() {

        }

        /**
         * Calling with no arguments gives an empty key.
         */
        public Key(MetaField... fields) {
            Collections2.addAll(this.fields, fields);
        }

        public List<MetaField> getFields() {
            return fields;
        }

        public void addFields(MetaField field) {
            this.fields.add(field);
        }
    }

    /**
     * An immutable name-and-title pair for a field added to the record's required list.
     */
    public static final class RequiredField {

        protected final String name;
        protected final String title;

        public RequiredField(String name, String title) {
            this.name = name;
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
