// Stand-in for the engine framework's create result: the new record's id.
package leap.web.api.orm;

public class CreateOneResult {

    public final Object id;

    public CreateOneResult(Object id) {
        this.id = id;
    }
}
