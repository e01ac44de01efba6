// Stand-in for the engine framework's dynamic API: its configuration and metadata.
package leap.web.api.dyna;

import leap.web.api.config.ApiConfig;
import leap.web.api.meta.ApiMetadata;

public class DynaApi {

    protected final ApiConfig   config;
    protected final ApiMetadata metadata;

    public DynaApi(ApiConfig config, ApiMetadata metadata) {
        this.config = config;
        this.metadata = metadata;
    }

    public ApiConfig getConfig() {
        return config;
    }

    public ApiMetadata getMetadata() {
        return metadata;
    }
}
