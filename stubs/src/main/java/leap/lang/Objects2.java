// Stand-in for the engine framework's object helpers: only what the import plugin calls.
package leap.lang;

import org.springframework.util.ObjectUtils;

public final class Objects2 {

    /**
     * True for null, an empty string, an empty array, collection or map.
     */
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }

    private Objects2() {
    }
}
