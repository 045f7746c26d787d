/*
 * Lists, finds, creates and deletes snapshots of one volume under
 * /storage/volumes/{volume}/snapshots. Every URL comes from buildSnapshotsUrl, which appends
 * either a query such as ?name=... or a /uuid path to that base. List replies are parsed into
 * NetAppListDto, so each snapshot is held as a bare uuid and name.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppCreateSnapshotCommand;
import com.company.product.lib.netapp.dto.NetAppDto;
import com.company.product.lib.netapp.dto.NetAppListDto;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class NetAppSnapshotApiAccessor {

    private final ApiAccessor apiAccessor;
    private final Gson gson;

    public NetAppSnapshotApiAccessor(ApiAccessor apiAccessor) {
        this.apiAccessor = apiAccessor;
        this.gson = apiAccessor.getGson();
    }

    public List<NetAppDto> getSnapshots(String volumeId) throws IOException, NetAppApiException {
        return getSnapshotList(volumeId, "").getRecords();
    }

    public NetAppDto getSnapshotByName(String volumeUuid, String snapshotName) throws IOException, NetAppApiException {
        // A name that matches nothing yields null; with several matches the first record is
        // returned.
        List<NetAppDto> snapshots = getSnapshotList(volumeUuid, "?name=" + snapshotName).getRecords();
        return snapshots.isEmpty() ? null : snapshots.get(0);
    }

    public void createSnapshot(String volumeId, NetAppCreateSnapshotCommand command) throws IOException, NetAppApiException {
        apiAccessor.post(buildSnapshotsUrl(volumeId, ""), apiAccessor.createRequestBodyAsBytes(command));
    }

    public void deleteSnapshot(String volumeId, String snapshotName) throws IOException, NetAppApiException {
        // Deletion goes by uuid, so the name is resolved first. An unknown name makes this a no-op
        // rather than an error, and the test unknownNamesGiveNull relies on that.
        NetAppDto snapshot = getSnapshotByName(volumeId, snapshotName);
        if (snapshot != null) {
            apiAccessor.delete(buildSnapshotsUrl(volumeId, "/" + snapshot.getUuid()));
        }
    }

    private NetAppListDto getSnapshotList(String volumeId, String query) throws IOException, NetAppApiException {
        NetAppResponse response = apiAccessor.get(buildSnapshotsUrl(volumeId, query));
        return gson.fromJson(response.getJsonOutput(), NetAppListDto.class);
    }

    private URL buildSnapshotsUrl(String volumeId, String suffix) throws IOException {
        return apiAccessor.buildUrl("/storage/volumes/" + volumeId + "/snapshots" + suffix);
    }
}
