// Stand-in for the engine framework's API metadata: the API's models by name (case ignored).
package leap.web.api.meta;

import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.web.api.meta.model.MApiModel;

public class ApiMetadata {

    protected final Map<String, MApiModel> models = WrappedCaseInsensitiveMap.create();

    public void addModel(MApiModel model) {
        models.put(model.getName(), model);
    }

    public MApiModel getModel(String name) {
        return models.get(name);
    }
}
