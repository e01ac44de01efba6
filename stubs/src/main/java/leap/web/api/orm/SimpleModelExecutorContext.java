// Stand-in for the engine framework's executor context, made by the caller for one entity.
package leap.web.api.orm;

import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.web.api.config.ApiConfig;
import leap.web.api.meta.ApiMetadata;
import leap.web.api.meta.model.MApiModel;

public class SimpleModelExecutorContext implements ModelExecutorContext {

    protected final ApiConfig     config;
    protected final ApiMetadata   metadata;
    protected final Dao           dao;
    protected final MApiModel     model;
    protected final EntityMapping entityMapping;

    public SimpleModelExecutorContext(ApiConfig config, ApiMetadata metadata, Dao dao, MApiModel model, EntityMapping entityMapping) {
        this.config = config;
        this.metadata = metadata;
        this.dao = dao;
        this.model = model;
        this.entityMapping = entityMapping;
    }

    @Override
    public Dao getDao() {
        return dao;
    }

    @Override
    public EntityMapping getEntityMapping() {
        return entityMapping;
    }
}
