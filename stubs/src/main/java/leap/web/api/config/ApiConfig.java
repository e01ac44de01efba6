// Stand-in for the engine framework's API configuration: the API's name.
package leap.web.api.config;

public class ApiConfig {

    protected final String name;

    public ApiConfig(String name) {
        this.name = name;
    }
}
