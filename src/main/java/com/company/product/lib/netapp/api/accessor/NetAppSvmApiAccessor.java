/*
 * Collects every SVM by following the paginated "_links.next.href" chain and adding each page's
 * "records" array to one list. Next links have their "/api" prefix removed because ApiAccessor's
 * base URL already ends in "/api".
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.dto.NetAppSvmDto;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NetAppSvmApiAccessor {

    /**
     * First page only; later pages use the server-supplied next link.
     */
    private static final String SVM_QUERY = "/svm/svms?fields=uuid,name,subtype,state";
    private static final String API_PREFIX = "/api";
    private static final String RECORDS_FIELD = "records";
    private static final String LINKS_FIELD = "_links";
    private static final String NEXT_FIELD = "next";
    private static final String HREF_FIELD = "href";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppSvmApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public List<NetAppSvmDto> getSvms() throws IOException, NetAppApiException {
        List<NetAppSvmDto> svms = new ArrayList<>();
        String query = SVM_QUERY;

        // The loop ends when a page has no usable next link, when the body is empty, or when the
        // next link repeats the current query.
        while (query != null) {
            URL url = apiAccessor.buildUrl(query);
            NetAppResponse response = apiAccessor.get(url);
            // An empty body parses to null, which ends paging with what has been collected so far.
            JsonObject jsonObject = gson.fromJson(response.getJsonOutput(), JsonObject.class);

            if (jsonObject == null) {
                break;
            }

            // A missing "records" member gives a null array, which Gson turns into a null list, so
            // the page adds nothing.
            List<NetAppSvmDto> records = gson.fromJson(
                    jsonObject.getAsJsonArray(RECORDS_FIELD),
                    new TypeToken<List<NetAppSvmDto>>(){}.getType()
            );

            if (records != null) {
                svms.addAll(records);
            }

            String nextQuery = getNextQuery(jsonObject);

            // Stop when the server points back at the same page
            query = query.equals(nextQuery) ? null : nextQuery;
        }

        return svms;
    }

    /**
     * Returns null if any of "_links", "next" or "href" is missing or of the wrong JSON type.
     * Otherwise "/api/svm/svms?fields=uuid" becomes "/svm/svms?fields=uuid".
     */
    private static String getNextQuery(JsonObject jsonObject) {
        JsonElement links = jsonObject.get(LINKS_FIELD);
        if (links == null || !links.isJsonObject()) {
            return null;
        }

        JsonElement next = links.getAsJsonObject().get(NEXT_FIELD);
        if (next == null || !next.isJsonObject()) {
            return null;
        }

        JsonElement href = next.getAsJsonObject().get(HREF_FIELD);
        if (href == null || !href.isJsonPrimitive()) {
            return null;
        }

        String value = href.getAsString();
        return value.startsWith(API_PREFIX) ? value.substring(API_PREFIX.length()) : value;
    }
}
