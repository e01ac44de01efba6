// Stand-in for the engine framework's mapping helpers: only what the import plugin calls.
package leap.orm.mapping;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Mappings {

    /**
     * The key's value, or for a composite key a map of the key fields; null when a key field has no value.
     */
    public static Object getId(EntityMapping em, Map<String, Object> record) {
        String[] keys = em.getKeyFieldNames();
        if (keys.length == 1) {
            return record.get(keys[0]);
        }
        Map<String, Object> id = new LinkedHashMap<>();
        for (String key : keys) {
            if (null == record.get(key)) {
                return null;
            }
            id.put(key, record.get(key));
        }
        return id;
    }

    private Mappings() {
    }
}
