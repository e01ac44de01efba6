/*
 * Describes one resolved hop along a column's relation path: the owning entity, the relation
 * taken, the entity it leads to, and the pairs of local and target fields that link them. Whether
 * the hop is to-one or to-many is read from the relation kind.
 */
package jmms.plugins.importing.model;

import java.util.List;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;

public final class ResolvedRelation {

    protected final String path;
    protected final MetaEntity   entity;
    protected final MetaRelation relation;
    protected final MetaEntity   targetEntity;
    protected final List<RelationField> relationFields;

    /**
     * The path is stored as given, and ResolvedRecord adopts it as the path of a record reached
     * through this relation.
     */
    public ResolvedRelation(String path, MetaEntity entity, MetaRelation relation, MetaEntity targetEntity,
                            List<RelationField> relationFields) {
        this.path           = path;
        this.entity         = entity;
        this.relation       = relation;
        this.targetEntity   = targetEntity;
        this.relationFields = relationFields;
    }

    public String getPath() {
        return path;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public MetaRelation getRelation() {
        return relation;
    }

    public MetaEntity getTargetEntity() {
        return targetEntity;
    }

    /**
     * Only many-to-one counts as to-one. A relation of any kind other than the three checked in
     * this class returns false from both isToOne and isToMany.
     */
    public boolean isToOne() {
        return relation.isManyToOne();
    }

    public List<RelationField> getRelationFields() {
        return relationFields;
    }

    /**
     * Covers both many-to-many and one-to-many; isManyToMany separates the join case.
     */
    public boolean isToMany() {
        return relation.isManyToMany() || relation.isOneToMany();
    }

    public boolean isManyToMany() {
        return relation.isManyToMany();
    }

    /**
     * Pairs a field on the owning entity with the field it matches on the target entity.
     */
    public static class RelationField {
        protected final MetaField local;

        protected final MetaField target;

        public RelationField(MetaField local, MetaField target) {
            this.local = local;
            this.target = target;
        }

        public MetaField getLocal() {
            return local;
        }

        public MetaField getTarget() {
            return target;
        }
    }
}
