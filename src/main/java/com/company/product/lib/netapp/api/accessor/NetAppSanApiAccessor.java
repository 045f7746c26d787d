/*
 * Manages LUN maps under /protocols/san/lun-maps. Both public methods first fetch the maps of one
 * LUN by its uuid, with the svm, lun and igroup uuids. deleteLunMap then deletes each of those
 * maps. createLunMap posts one new map per source map, reusing that map's SVM and igroup but
 * naming the target LUN.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppDto;
import com.company.product.lib.netapp.dto.NetAppLunMapDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class NetAppSanApiAccessor {

    private static final String LUN_MAPS_PATH = "/protocols/san/lun-maps";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppSanApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public void deleteLunMap(String lunUuid) throws IOException, NetAppApiException {
        for (NetAppLunMapDto lunMap : getLunMaps(lunUuid)) {
            // A map is addressed in the path by its LUN uuid followed by its igroup uuid. A LUN
            // with no maps makes no delete calls.
            apiAccessor.delete(apiAccessor.buildUrl(LUN_MAPS_PATH + "/" + lunMap.getLun().getUuid()
                    + "/" + lunMap.getIgroup().getUuid()));
        }
    }

    public void createLunMap(String sourceLunUuid, String targetLunName) throws IOException, NetAppApiException {
        for (NetAppLunMapDto sourceMap : getLunMaps(sourceLunUuid)) {
            // The target LUN is given by name only, leaving the server to resolve it. A source
            // with two maps leads to two posts, one per igroup.
            NetAppLunMapDto command = new NetAppLunMapDto()
                    .setSvm(new NetAppDto().setUuid(sourceMap.getSvm().getUuid()))
                    .setIgroup(new NetAppDto().setUuid(sourceMap.getIgroup().getUuid()))
                    .setLun(new NetAppDto().setName(targetLunName));
            apiAccessor.post(apiAccessor.buildUrl(LUN_MAPS_PATH), apiAccessor.createRequestBodyAsBytes(command));
        }
    }

    private List<NetAppLunMapDto> getLunMaps(String lunUuid) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl(LUN_MAPS_PATH + "?lun.uuid=" + lunUuid + "&fields=svm.uuid,lun.uuid,igroup.uuid");
        NetAppResponse response = apiAccessor.get(url);
        JsonObject jsonObject = gson.fromJson(response.getJsonOutput(), JsonObject.class);
        return gson.fromJson(jsonObject.getAsJsonArray("records"), new TypeToken<List<NetAppLunMapDto>>(){}.getType());
    }
}
