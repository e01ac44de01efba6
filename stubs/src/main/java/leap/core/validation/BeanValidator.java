// Stand-in for the engine framework's bean validator: checks @Required and @Min on a bean's fields
// and on the beans in its lists, and refuses the request with a 400 that names the first field that fails.
package leap.core.validation;

import java.lang.reflect.Field;
import java.util.List;

import leap.core.validation.annotations.Min;
import leap.core.validation.annotations.Required;
import leap.lang.Strings;
import leap.web.exception.BadRequestException;

public class BeanValidator {

    public void validate(Object bean) {
        validate(bean, "");
    }

    protected void validate(Object bean, String path) {
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object value;
                try {
                    value = f.get(bean);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                String name = path + f.getName();
                if (f.isAnnotationPresent(Required.class) && (null == value || value instanceof String && Strings.isBlank((String) value))) {
                    throw new BadRequestException("'" + name + "' is required");
                }
                Min min = f.getAnnotation(Min.class);
                if (null != min && value instanceof Number && ((Number) value).longValue() < min.value()) {
                    throw new BadRequestException("'" + name + "' must be at least " + min.value());
                }
                if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    for (int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if (null != item && !item.getClass().getName().startsWith("java.")) {
                            validate(item, name + "[" + i + "].");
                        }
                    }
                }
            }
        }
    }
}
