// Stand-in for the engine's field validator.
package jmms.engine.validate;

import leap.core.validation.Validation;
import leap.lang.Out;

public interface Validator {

    /**
     * False, with an error added to the validation, when the value breaks the field's rules.
     */
    boolean validate(Validation validation, Object value, Out out);
}
