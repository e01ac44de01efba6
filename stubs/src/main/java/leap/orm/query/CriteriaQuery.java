// Stand-in for the engine framework's criteria query over the dao's in-memory rows.
package leap.orm.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import leap.core.exception.TooManyRecordsException;
import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;

public class CriteriaQuery {

    protected final Dao           dao;
    protected final EntityMapping em;
    protected Map<String, Object> where  = new LinkedHashMap<>();
    protected String[]            select;

    public CriteriaQuery(Dao dao, EntityMapping em) {
        this.dao = dao;
        this.em = em;
    }

    /**
     * Every field must equal its value.
     */
    public CriteriaQuery where(Map<String, Object> fields) {
        where.putAll(fields);
        return this;
    }

    public CriteriaQuery select(String... fields) {
        this.select = fields;
        return this;
    }

    /**
     * The matching rows, copied and cut to the selected fields.
     */
    public List<Map<String, Object>> list() {
        synchronized (dao) {
            return dao.rows(em.getEntityName()).stream()
                      .filter(row -> where.entrySet().stream().allMatch(e -> Dao.sameValue(e.getValue(), row.get(e.getKey()))))
                      .map(this::project).collect(Collectors.toList());
        }
    }

    public Map<String, Object> firstOrNull() {
        List<Map<String, Object>> rows = list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Map<String, Object> singleOrNull() {
        List<Map<String, Object>> rows = list();
        if (rows.size() > 1) {
            throw new TooManyRecordsException(rows.size() + " rows of '" + em.getEntityName() + "' match " + where);
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return !list().isEmpty();
    }

    protected Map<String, Object> project(Map<String, Object> row) {
        if (null == select) {
            return new LinkedHashMap<>(row);
        }
        Map<String, Object> projected = new LinkedHashMap<>();
        for (String field : select) {
            projected.put(field, row.get(field));
        }
        return projected;
    }
}
