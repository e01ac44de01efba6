// Stand-in for the engine framework's ORM context: the entity mappings and the dao over the in-memory store.
package leap.orm;

import leap.orm.dao.Dao;

public class OrmContext {

    protected final OrmMetadata metadata;
    protected final Dao         dao;

    public OrmContext(OrmMetadata metadata) {
        this.metadata = metadata;
        this.dao = new Dao(this);
    }

    public Dao getDao() {
        return dao;
    }

    public OrmMetadata getMetadata() {
        return metadata;
    }
}
