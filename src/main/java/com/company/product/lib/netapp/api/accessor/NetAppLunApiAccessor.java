/*
 * Reads, clones and deletes LUNs under /storage/luns. Reads ask for the uuid, name, svm.uuid and
 * serial_number fields. A lookup by uuid parses a single LUN object, while collection queries
 * parse the records array. A lookup by name is a collection query with a name filter placed before
 * the field list.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppCloneLunCommand;
import com.company.product.lib.netapp.dto.NetAppLunDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class NetAppLunApiAccessor {

    private static final String LUNS_PATH = "/storage/luns";
    private static final String LUN_FIELDS = "fields=uuid,name,svm.uuid,serial_number";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppLunApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public NetAppLunDto getLun(String lunUuid) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl(LUNS_PATH + "/" + lunUuid + "?" + LUN_FIELDS);
        NetAppResponse response = apiAccessor.get(url);
        return gson.fromJson(response.getJsonOutput(), NetAppLunDto.class);
    }

    public NetAppLunDto getLunByName(String lunName) throws IOException, NetAppApiException {
        // The filter ends in & so that getLuns(filter) can append the fields parameter after it,
        // giving /storage/luns?name=/vol/vol1/lun1&fields=... An empty result gives null.
        List<NetAppLunDto> luns = getLuns("name=" + lunName + "&");
        return luns.isEmpty() ? null : luns.get(0);
    }

    /**
     * An empty filter leaves the URL as /storage/luns?fields=... Only the records in that one
     * reply are returned, because no further page is requested here.
     */
    public List<NetAppLunDto> getLuns() throws IOException, NetAppApiException {
        return getLuns("");
    }

    /**
     * POSTs the command as the request body to the LUN collection; the reply body is not read.
     */
    public void cloneLun(NetAppCloneLunCommand command) throws IOException, NetAppApiException {
        apiAccessor.post(apiAccessor.buildUrl(LUNS_PATH), apiAccessor.createRequestBodyAsBytes(command));
    }

    public void deleteLun(String lunUuid) throws IOException, NetAppApiException {
        apiAccessor.delete(apiAccessor.buildUrl(LUNS_PATH + "/" + lunUuid));
    }

    private List<NetAppLunDto> getLuns(String filter) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl(LUNS_PATH + "?" + filter + LUN_FIELDS);
        NetAppResponse response = apiAccessor.get(url);
        JsonObject jsonObject = gson.fromJson(response.getJsonOutput(), JsonObject.class);
        return gson.fromJson(jsonObject.getAsJsonArray("records"), new TypeToken<List<NetAppLunDto>>(){}.getType());
    }
}
