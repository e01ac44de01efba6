// Stand-in for the engine framework's ORM metadata: the entity mappings by name (case ignored).
package leap.orm;

import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.orm.mapping.EntityMapping;

public class OrmMetadata {

    protected final Map<String, EntityMapping> entityMappings = WrappedCaseInsensitiveMap.create();

    public void addEntityMapping(EntityMapping em) {
        entityMappings.put(em.getEntityName(), em);
    }

    public EntityMapping getEntityMapping(String entityName) {
        return entityMappings.get(entityName);
    }
}
