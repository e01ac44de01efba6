// Stand-in for the engine framework's executor factory: the executors that create, update and query one entity.
package leap.web.api.orm;

public class ModelExecutorFactory {

    public ModelCreateExecutor newCreateExecutor(ModelExecutorContext context) {
        return new ModelCreateExecutor(context);
    }

    public ModelUpdateExecutor newUpdateExecutor(ModelExecutorContext context) {
        return new ModelUpdateExecutor(context);
    }

    public ModelQueryExecutor newQueryExecutor(ModelExecutorContext context) {
        return new ModelQueryExecutor(context);
    }
}
