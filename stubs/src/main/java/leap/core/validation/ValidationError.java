// Stand-in for the engine framework's validation error: the name that failed and why.
package leap.core.validation;

public class ValidationError {

    protected final String name;
    protected final String message;

    public ValidationError(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
