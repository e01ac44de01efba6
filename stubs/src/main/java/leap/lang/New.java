// Stand-in for the engine framework's collection factory: only what the import plugin calls.
package leap.lang;

import java.util.HashMap;
import java.util.Map;

public final class New {

    public static <K, V> Map<K, V> hashMap(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private New() {
    }
}
