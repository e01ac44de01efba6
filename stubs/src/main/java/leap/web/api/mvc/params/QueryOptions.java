// Stand-in for the engine framework's query options: selected fields, row limit and filter string.
package leap.web.api.mvc.params;

public class QueryOptions {

    protected String  select;
    protected Integer limit;
    protected String  filters;

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Conditions such as "f eq v and g eq w".
     */
    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
