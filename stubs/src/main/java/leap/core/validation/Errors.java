// Stand-in for the engine framework's list of validation errors.
package leap.core.validation;

import java.util.ArrayList;

public class Errors extends ArrayList<ValidationError> {

    /**
     * The earliest error, or null when there is none.
     */
    public ValidationError first() {
        return isEmpty() ? null : get(0);
    }
}
