// Stand-in for the engine framework's update executor: writes only the given fields of one record.
package leap.web.api.orm;

import java.util.Map;

public class ModelUpdateExecutor {

    protected final ModelExecutorContext context;

    public ModelUpdateExecutor(ModelExecutorContext context) {
        this.context = context;
    }

    /**
     * The number of records updated: 0 when no record has that id.
     */
    public int partialUpdateOne(Object id, Map<String, Object> properties) {
        return context.getDao().update(context.getEntityMapping(), id, properties);
    }
}
