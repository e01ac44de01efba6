// Stand-in for the engine framework's validation: collects the errors that validators add.
package leap.core.validation;

public class Validation {

    protected final Errors errors = new Errors();

    public Errors errors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public void addError(String name, String message) {
        errors.add(new ValidationError(name, message));
    }
}
