/*
 * Builds a search_content session request from the public String fields of a SearchRequest and
 * sends it. The reply's list array is turned into SearchResultItem objects through bindJson.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.app.search.SearchRequest;
import com.ralreno.oncon.app.search.SearchResultItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Full-text search of the server's content. Any exception gives code "1".
 */
public class SearchApiClient extends NetworkClient {

    public SearchApiClient(Context context) {
        super(context);
    }

    /**
     * Sends the request's fields (searchType, searchWord, pageNo, pageSize, lastContentId); on
     * success the data is the list of SearchResultItem found.
     */
    public ApiResult searchContent(SearchRequest req) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest("1.0", "search_content");
            // Only String fields are sent, each under its own field name; fields of other types
            // are left out.
            for (Field field : SearchRequest.class.getFields()) {
                if (field.getType() == String.class) {
                    json.put(field.getName(), field.get(req));
                }
            }
            result = requestJson(ApiConstants.API_URL, "search_content", "1.0", json);
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                JSONArray list = ((JSONObject) result.getData()).optJSONArray("list");
                ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();
                // A reply without a list gives an empty list rather than an error.
                for (int i = 0; list != null && i < list.length(); i++) {
                    items.add(bindJson(new SearchResultItem(), list.getJSONObject(i)));
                }
                result.setData(items);
            }
        } catch (Exception e) {
            // Any failure, including an array element that is not an object, sets code "1" on
            // whatever result is held at that point.
            result.setCode("1");
        }
        return result;
    }
}
