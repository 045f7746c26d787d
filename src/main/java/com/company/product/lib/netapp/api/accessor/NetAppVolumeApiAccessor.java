/*
 * Looks up volumes: one method maps a name to a UUID, one lists all volumes with details, and one
 * fetches a single volume's details. Each builds its path on the shared ApiAccessor and parses the
 * body with its Gson.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppDto;
import com.company.product.lib.netapp.dto.NetAppListDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.dto.NetAppVolumeDto;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NetAppVolumeApiAccessor {

    /**
     * Limits the detail response to the four fields NetAppVolumeDto is read from.
     */
    private static final String VOLUME_DETAIL_FIELDS = "?fields=uuid,name,state,svm.uuid";

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppVolumeApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    /**
     * The name is appended unencoded. The method returns the first matching record's UUID, or null
     * when the body is empty or no record matches.
     */
    public String getVolumeIdByName(String volumeName) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl("/storage/volumes?name=" + volumeName);
        NetAppResponse response = apiAccessor.get(url);

        NetAppListDto dto = gson.fromJson(response.getJsonOutput(), NetAppListDto.class);
        return (dto != null && !dto.getRecords().isEmpty()) ? dto.getRecords().get(0).getUuid() : null;
    }

    /**
     * With three volumes this makes four GETs: one list request and one detail request each.
     * Details that parse to null are skipped.
     */
    public List<NetAppVolumeDto> getVolumes() throws IOException, NetAppApiException {
        List<NetAppVolumeDto> volumes = new ArrayList<>();
        URL url = apiAccessor.buildUrl("/storage/volumes");
        NetAppResponse response = apiAccessor.get(url);

        NetAppListDto dto = gson.fromJson(response.getJsonOutput(), NetAppListDto.class);
        if (dto != null) {
            for (NetAppDto volumeDto : dto.getRecords()) {
                NetAppVolumeDto volume = getVolume(volumeDto.getUuid());
                if (volume != null) {
                    volumes.add(volume);
                }
            }
        }
        return volumes;
    }

    /**
     * Returns null when the response body is empty.
     */
    public NetAppVolumeDto getVolume(String volumeUuid) throws IOException, NetAppApiException {
        URL url = apiAccessor.buildUrl("/storage/volumes/" + volumeUuid + VOLUME_DETAIL_FIELDS);
        NetAppResponse response = apiAccessor.get(url);
        return gson.fromJson(response.getJsonOutput(), NetAppVolumeDto.class);
    }
}
