/*
 * Bundles what one import run needs: the API and the entity being imported into, the ORM context,
 * the dynamic API and the column list. All of these are fixed at construction; only the resolved
 * record can change, and it stays null until setRecord is called.
 */
package jmms.plugins.importing.model;

import java.util.List;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;

import leap.orm.OrmContext;
import leap.orm.dao.Dao;
import leap.web.api.dyna.DynaApi;

public class ImportExecution {

    protected final MetaApi      api;
    protected final OrmContext   ormContext;
    protected final DynaApi      dynaApi;
    protected final MetaEntity   entity;
    protected final List<ImportColumn> columns;
    /**
     * The only mutable field; callers must set it before reading it.
     */
    protected       ResolvedRecord record;

    public ImportExecution(MetaApi api, OrmContext ormContext, DynaApi dynaApi, MetaEntity entity, List<ImportColumn> columns) {
        this.api = api;
        this.ormContext = ormContext;
        this.dynaApi = dynaApi;
        this.entity = entity;
        this.columns = columns;
    }

    public MetaApi getApi() {
        return api;
    }

    public OrmContext getOrmContext() {
        return ormContext;
    }

    /**
     * Fetched from the ORM context on each call rather than cached.
     */
    public Dao getDao() {
        return ormContext.getDao();
    }

    public DynaApi getDynaApi() {
        return dynaApi;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public String getEntityName() {
        return entity.getName();
    }

    public List<ImportColumn> getColumns() {
        return columns;
    }

    public ResolvedRecord getRecord() {
        return record;
    }

    public void setRecord(ResolvedRecord record) {
        this.record = record;
    }
}
