// Stand-in for the engine framework's query executor: applies the filter string ("f eq v and g eq w"),
// the selected fields and the limit to the entity's rows. For a remote entity it stands in for the
// service that holds them.
package leap.web.api.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leap.lang.Strings;
import leap.orm.query.CriteriaQuery;
import leap.web.api.mvc.params.QueryOptions;

public class ModelQueryExecutor {

    protected final ModelExecutorContext context;

    public ModelQueryExecutor(ModelExecutorContext context) {
        this.context = context;
    }

    public QueryListResult queryList(QueryOptions options) {
        Map<String, Object> where = new LinkedHashMap<>();
        if (!Strings.isBlank(options.getFilters())) {
            for (String condition : options.getFilters().split(" and ")) {
                String[] nv = condition.split(" eq ", 2);
                if (nv.length != 2) {
                    throw new IllegalArgumentException("Invalid filter '" + condition + "'");
                }
                where.put(nv[0].trim(), nv[1].trim());
            }
        }
        CriteriaQuery query = context.getDao().createCriteriaQuery(context.getEntityMapping()).where(where);
        if (!Strings.isBlank(options.getSelect())) {
            query.select(Strings.split(options.getSelect(), ","));
        }
        List<Map<String, Object>> rows = query.list();
        int count = rows.size();
        if (null != options.getLimit() && options.getLimit() < count) {
            rows = rows.subList(0, options.getLimit());
        }
        return new QueryListResult(rows, count);
    }
}
