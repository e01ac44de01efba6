// Stand-in for the engine framework's output holder: a validator may leave a value in it.
package leap.lang;

public class Out<T> {

    public T value;
}
