// Stand-in for the engine framework's field mapping, read by the engine stand-in from a field of the model file.
package leap.orm.mapping;

import java.math.BigDecimal;
import java.util.Map;

public class FieldMapping {

    private static final Map<String, Class<?>> JAVA_TYPES = Map.of("string", String.class, "integer", Integer.class,
            "long", Long.class, "decimal", BigDecimal.class, "boolean", Boolean.class);

    protected String  name;
    protected String  type = "string";
    protected boolean id;
    protected Object  insertValue;
    protected String  defaults;

    public String getName() {
        return name;
    }

    public boolean isId() {
        return id;
    }

    /**
     * The model's type name: string, integer, long, decimal or boolean.
     */
    public String getDataType() {
        return type;
    }

    public Class<?> getJavaType() {
        return JAVA_TYPES.get(type);
    }

    /**
     * Set where the store fills the field on insert, such as a generated id.
     */
    public Object getInsertValue() {
        return insertValue;
    }

    /**
     * The value written on insert when the record has none.
     */
    public String getDefaults() {
        return defaults;
    }
}
