// Stand-in for the engine framework's executor context: what an executor works on.
package leap.web.api.orm;

import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;

public interface ModelExecutorContext {

    Dao getDao();

    EntityMapping getEntityMapping();
}
