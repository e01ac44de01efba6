// Stand-in for the engine framework's create executor: inserts a record, generating the id where it has
// none and writing a field's default where it has no value.
package leap.web.api.orm;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.lang.convert.Converts;
import leap.lang.util.ShortUUID;
import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.FieldMapping;
import leap.orm.mapping.Mappings;

public class ModelCreateExecutor {

    protected final ModelExecutorContext context;

    public ModelCreateExecutor(ModelExecutorContext context) {
        this.context = context;
    }

    public CreateOneResult createOne(Map<String, Object> properties) {
        EntityMapping em = context.getEntityMapping();
        Map<String, Object> record = new LinkedHashMap<>(properties);
        for (FieldMapping fm : em.getFieldMappings().values()) {
            if (null != record.get(fm.getName())) {
                continue;
            }
            if (fm.isId()) {
                record.put(fm.getName(), ShortUUID.randomUUID());
            } else if (null != fm.getDefaults()) {
                record.put(fm.getName(), Converts.convert(fm.getDefaults(), fm.getJavaType()));
            }
        }
        context.getDao().insert(em, record);
        return new CreateOneResult(Mappings.getId(em, record));
    }
}
