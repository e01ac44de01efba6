// Stand-in for the engine framework's array helpers: only what the import plugin calls.
package leap.lang;

public final class Arrays2 {

    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    private Arrays2() {
    }
}
