// Stand-in for the engine framework's validation manager: a new, empty validation for each caller.
package leap.core.validation;

public class ValidationManager {

    public Validation createValidation() {
        return new Validation();
    }
}
