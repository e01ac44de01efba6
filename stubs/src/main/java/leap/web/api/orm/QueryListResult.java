// Stand-in for the engine framework's query result: the rows returned and how many rows matched.
package leap.web.api.orm;

import java.util.List;

public class QueryListResult {

    protected final List<?> list;
    protected final int     count;

    public QueryListResult(List<?> list, int count) {
        this.list = list;
        this.count = count;
    }

    public List<?> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}
