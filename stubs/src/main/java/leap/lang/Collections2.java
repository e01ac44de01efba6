// Stand-in for the engine framework's collection helpers: only what the import plugin calls.
package leap.lang;

import java.util.Collection;
import java.util.Collections;

public final class Collections2 {

    @SafeVarargs
    public static <T> void addAll(Collection<T> c, T... elements) {
        Collections.addAll(c, elements);
    }

    private Collections2() {
    }
}
