// Stand-in for the engine framework's entity mapping, read by the engine stand-in from an entity of the model file.
package leap.orm.mapping;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonSetter;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class EntityMapping {

    protected String  name;
    protected boolean remote;
    protected final Map<String, FieldMapping> fields = WrappedCaseInsensitiveMap.create();
    protected String[] keyFieldNames;

    @JsonSetter("fields")
    private void setFields(List<FieldMapping> list) {
        list.forEach(f -> fields.put(f.getName(), f));
        keyFieldNames = list.stream().filter(FieldMapping::isId).map(FieldMapping::getName).toArray(String[]::new);
    }

    public String getEntityName() {
        return name;
    }

    public FieldMapping getFieldMapping(String fieldName) {
        return fields.get(fieldName);
    }

    public Map<String, FieldMapping> getFieldMappings() {
        return fields;
    }

    public String[] getKeyFieldNames() {
        return keyFieldNames;
    }

    /**
     * A remote entity lives in another service, and is read through the query executor.
     */
    public boolean isRemote() {
        return remote;
    }
}
