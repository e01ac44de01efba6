// Stand-in for the engine's validator factory: checks the rules that the model sets on a field, a
// required field's empty value and a text longer than the field's length.
package jmms.engine.validate;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaField;

import leap.lang.Objects2;

public final class Validators {

    public static Validator of(MetaApi api, MetaField field, String dataType) {
        return (validation, value, out) -> {
            if (Objects2.isEmpty(value)) {
                if (field.isRequired()) {
                    validation.addError(field.getName(), "不能为空");
                    return false;
                }
                return true;
            }
            if (null != field.getLength() && value instanceof String && ((String) value).length() > field.getLength()) {
                validation.addError(field.getName(), "长度不能超过" + field.getLength());
                return false;
            }
            out.value = value;
            return true;
        };
    }

    private Validators() {
    }
}
