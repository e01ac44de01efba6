// Stand-in for the engine framework's dao: keeps each entity's rows in memory, in plain Java collections,
// and logs each insert and update with its entity and values.
package leap.orm.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.orm.OrmContext;
import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.Mappings;
import leap.orm.query.CriteriaQuery;

public class Dao {

    private static final Log log = LogFactory.get(Dao.class);

    protected final OrmContext ormContext;
    protected final Map<String, List<Map<String, Object>>> tables = WrappedCaseInsensitiveMap.create();

    public Dao(OrmContext ormContext) {
        this.ormContext = ormContext;
    }

    public OrmContext getOrmContext() {
        return ormContext;
    }

    public synchronized List<Map<String, Object>> rows(String entityName) {
        return tables.computeIfAbsent(entityName, n -> new ArrayList<>());
    }

    public boolean exists(String entityName, Object id) {
        return null != find(ormContext.getMetadata().getEntityMapping(entityName), id);
    }

    public synchronized Map<String, Object> find(EntityMapping em, Object id) {
        return rows(em.getEntityName()).stream().filter(r -> sameValue(id, Mappings.getId(em, r))).findFirst().orElse(null);
    }

    public synchronized int insert(EntityMapping em, Map<String, Object> record) {
        rows(em.getEntityName()).add(new LinkedHashMap<>(record));
        log.info("Inserted {} {}", em.getEntityName(), record);
        return 1;
    }

    /**
     * Writes only the given fields into the row with that id.
     */
    public synchronized int update(EntityMapping em, Object id, Map<String, Object> fields) {
        Map<String, Object> row = find(em, id);
        if (null == row) {
            return 0;
        }
        row.putAll(fields);
        log.info("Updated {} {} with {}", em.getEntityName(), id, fields);
        return 1;
    }

    public CriteriaQuery createCriteriaQuery(EntityMapping em) {
        return new CriteriaQuery(this, em);
    }

    /**
     * Values match when they print the same, as a database compares a cell's text with a number column.
     */
    public static boolean sameValue(Object a, Object b) {
        return null == a ? null == b : null != b && a.toString().equals(b.toString());
    }
}
