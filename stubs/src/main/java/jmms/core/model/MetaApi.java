// Stand-in for the engine's model of an API, read by the engine stand-in from the model file.
package jmms.core.model;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonSetter;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaApi {

    protected final Map<String, MetaEntity> entities = WrappedCaseInsensitiveMap.create();

    @JsonSetter("entities")
    private void setEntities(List<MetaEntity> list) {
        list.forEach(e -> entities.put(e.getName(), e));
    }

    /**
     * The entity of that name (case ignored), or null when unknown.
     */
    public MetaEntity getEntity(String name) {
        return entities.get(name);
    }
}
