// Stand-in for the engine framework's API model: the model that the API serves for one entity.
package leap.web.api.meta.model;

public class MApiModel {

    protected final String name;

    public MApiModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
