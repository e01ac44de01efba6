// Stand-in for the engine framework's case-insensitive map: keys ignore case, insertion order is kept.
package leap.lang.collection;

import org.springframework.util.LinkedCaseInsensitiveMap;

public class WrappedCaseInsensitiveMap<V> extends LinkedCaseInsensitiveMap<V> {

    public static <V> WrappedCaseInsensitiveMap<V> create() {
        return new WrappedCaseInsensitiveMap<>();
    }
}
