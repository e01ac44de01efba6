// Stand-in for the engine's plugin contract: the engine hands each enabled plugin the API once it is built.
package jmms.engine;

import jmms.core.model.MetaApi;

import leap.orm.OrmContext;
import leap.web.api.dyna.DynaApi;

public interface Plugin {

    boolean isDefaultEnabled();

    void postCreateApi(MetaApi api, OrmContext oc, DynaApi dapi);
}
