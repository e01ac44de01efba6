// Stand-in for the engine's security checker: what the model grants on each entity, read by the
// engine stand-in from the model file (an entity may say "creatable": false or "updatable": false).
package jmms.engine.security;

import java.util.Map;

import jmms.core.model.MetaEntity;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class SecurityChecker {

    protected final Map<String, EntitySecurities> entities = WrappedCaseInsensitiveMap.create();

    public void grant(String entityName, EntitySecurities securities) {
        entities.put(entityName, securities);
    }

    public EntitySecurities ofEntity(MetaEntity entity) {
        return entities.getOrDefault(entity.getName(), new EntitySecurities());
    }

    public static class EntitySecurities {
        protected boolean creatable = true;
        protected boolean updatable = true;

        public boolean canCreate() {
            return creatable;
        }

        public boolean canUpdate() {
            return updatable;
        }
    }
}
