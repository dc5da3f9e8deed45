/*
 * A search: the radius in miles (0 for any distance), the sort key ("" for best match, else
 * "field:asc" or "field:desc") and the filters by name ("text" holds the words).
 */
package app.ui;

import java.util.Map;

public final class SearchRequest {
    public final double miles;
    public final String sort;
    public final Map filters;

    public SearchRequest(double miles, String sort, Map filters) {
        this.miles = miles;
        this.sort = sort;
        this.filters = filters;
    }
}
