// Stand-in for the engine framework's query executor: applies the filter string ("f eq 'v' and g eq 1"),
// the selected fields and the limit to the entity's rows. For a remote entity it stands in for the
// service that holds them.
package leap.web.api.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leap.lang.Strings;
import leap.orm.query.CriteriaQuery;
import leap.web.api.mvc.params.QueryOptions;

public class ModelQueryExecutor {

    // A field, "eq", and a value that is a quoted string ('' stands for ') or a plain word.
    private static final Pattern CONDITION = Pattern.compile("(\\w+) eq ('(?:[^']|'')*'|\\S+)(?: and |$)");

    protected final ModelExecutorContext context;

    public ModelQueryExecutor(ModelExecutorContext context) {
        this.context = context;
    }

    public QueryListResult queryList(QueryOptions options) {
        Map<String, Object> where = new LinkedHashMap<>();
        if (!Strings.isBlank(options.getFilters())) {
            Matcher m = CONDITION.matcher(options.getFilters());
            for (int at = 0; at < options.getFilters().length(); at = m.end()) {
                if (!m.region(at, options.getFilters().length()).lookingAt()) {
                    throw new IllegalArgumentException("Invalid filter '" + options.getFilters().substring(at) + "'");
                }
                String v = m.group(2);
                where.put(m.group(1), v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v);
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
