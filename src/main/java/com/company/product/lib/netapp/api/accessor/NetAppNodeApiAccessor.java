/*
 * Lists cluster nodes with one GET on /cluster/nodes that asks for uuid, name and state. It then
 * turns the records array of the JSON reply into NetAppNodeDto objects with the shared Gson
 * instance.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppNodeDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class NetAppNodeApiAccessor {

    private static final String NODE_QUERY = "/cluster/nodes?fields=uuid,name,state";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppNodeApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public List<NetAppNodeDto> getNodes() throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl(NODE_QUERY);
        NetAppResponse response = apiAccessor.get(url);
        // Parsing into a JsonObject first lets the records array be picked out of the envelope,
        // which also holds entries such as num_records.
        JsonObject jsonObject = gson.fromJson(response.getJsonOutput(), JsonObject.class);
        return gson.fromJson(jsonObject.getAsJsonArray("records"), new TypeToken<List<NetAppNodeDto>>(){}.getType());
    }
}
