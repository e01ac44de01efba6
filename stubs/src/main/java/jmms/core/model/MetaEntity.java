// Stand-in for the engine's model of an entity, read by the engine stand-in from the model file.
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonSetter;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaEntity {

    protected String name;
    protected String title;
    protected final Map<String, MetaField>    fields    = WrappedCaseInsensitiveMap.create();
    protected final Map<String, MetaRelation> relations = WrappedCaseInsensitiveMap.create();
    protected Map<String, List<String>>       keys      = new LinkedHashMap<>();

    @JsonSetter("fields")
    private void setFields(List<MetaField> list) {
        list.forEach(f -> fields.put(f.getName(), f));
    }

    @JsonSetter("relations")
    private void setRelations(List<MetaRelation> list) {
        list.forEach(r -> relations.put(r.getName(), r));
    }

    public String getName() {
        return name;
    }

    public String getTitleOrName() {
        return null == title ? name : title;
    }

    /**
     * Case is ignored, so the field found may spell its name otherwise than the caller.
     */
    public MetaField getField(String name) {
        return fields.get(name);
    }

    public MetaRelation getRelation(String name) {
        return relations.get(name);
    }

    public Map<String, MetaField> getFields() {
        return fields;
    }

    public Map<String, MetaRelation> getRelations() {
        return relations;
    }

    /**
     * Named keys: each lists the fields whose values together find one record.
     */
    public Map<String, List<String>> getKeys() {
        return keys;
    }

    /**
     * The one many-to-one relation of this entity whose target is that entity, or null when there
     * is none or more than one.
     */
    public MetaRelation getSingleToOneRelationForTargetId(MetaEntity target) {
        List<MetaRelation> found = relations.values().stream()
                .filter(r -> r.isManyToOne() && r.getTargetEntity().equalsIgnoreCase(target.getName())).toList();
        return found.size() == 1 ? found.get(0) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
