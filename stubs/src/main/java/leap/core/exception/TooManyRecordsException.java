// Stand-in for the engine framework's exception: a query that expects one row found more.
package leap.core.exception;

public class TooManyRecordsException extends RuntimeException {

    public TooManyRecordsException(String message) {
        super(message);
    }
}
