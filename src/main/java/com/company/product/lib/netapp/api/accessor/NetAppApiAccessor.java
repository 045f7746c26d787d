/*
 * Facade that builds one ApiAccessor from the server DTO and shares it among seven resource
 * accessors, each covering one area of the API. Every public method forwards to one of those
 * accessors, except deleteLun, which removes the LUN mapping before deleting the LUN. Transport
 * failures surface as IOException, and error responses surface as the NetAppApiException raised in
 * ApiAccessor.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppAccountDto;
import com.company.product.lib.netapp.dto.NetAppCloneLunCommand;
import com.company.product.lib.netapp.dto.NetAppCreateSnapshotCommand;
import com.company.product.lib.netapp.dto.NetAppDto;
import com.company.product.lib.netapp.dto.NetAppLunDto;
import com.company.product.lib.netapp.dto.NetAppNodeDto;
import com.company.product.lib.netapp.dto.NetAppServerDto;
import com.company.product.lib.netapp.dto.NetAppSvmDto;
import com.company.product.lib.netapp.dto.NetAppVolumeDto;
import com.company.product.lib.netapp.exception.NetAppApiException;

import java.io.IOException;
import java.util.List;

import lombok.ToString;

/**
 * No field is marked for inclusion, so toString prints only the class name and never exposes the
 * accessors or the credentials they hold.
 */
@ToString(onlyExplicitlyIncluded = true)
public class NetAppApiAccessor {

    private final NetAppNodeApiAccessor netAppNodeApiAccessor;
    private final NetAppVolumeApiAccessor volumeApiAccessor;
    private final NetAppSnapshotApiAccessor snapshotApiAccessor;
    private final NetAppLunApiAccessor lunApiAccessor;
    private final NetAppAccountApiAccessor accountApiAccessor;
    private final NetAppSanApiAccessor sanApiAccessor;
    private final NetAppSvmApiAccessor svmApiAccessor;

    /**
     * All accessors share the single ApiAccessor, so they use the same base URL, credentials,
     * timeouts and Gson instance.
     */
    public NetAppApiAccessor(NetAppServerDto serverDto) {
        ApiAccessor apiAccessor = new ApiAccessor(serverDto);
        netAppNodeApiAccessor = new NetAppNodeApiAccessor(apiAccessor);
        volumeApiAccessor = new NetAppVolumeApiAccessor(apiAccessor);
        snapshotApiAccessor = new NetAppSnapshotApiAccessor(apiAccessor);
        lunApiAccessor = new NetAppLunApiAccessor(apiAccessor);
        accountApiAccessor = new NetAppAccountApiAccessor(apiAccessor);
        sanApiAccessor = new NetAppSanApiAccessor(apiAccessor);
        svmApiAccessor = new NetAppSvmApiAccessor(apiAccessor);
    }

    public List<NetAppNodeDto> getNodes() throws IOException, NetAppApiException {
        return netAppNodeApiAccessor.getNodes();
    }

    /**
     * Returns null when no volume has that name.
     */
    public String getVolumeIdByName(String volumeName) throws IOException, NetAppApiException {
        return volumeApiAccessor.getVolumeIdByName(volumeName);
    }

    /**
     * Issues one list request plus one detail request per volume.
     */
    public List<NetAppVolumeDto> getVolumes() throws IOException, NetAppApiException {
        return volumeApiAccessor.getVolumes();
    }

    public List<NetAppDto> getSnapshots(String volumeId) throws IOException, NetAppApiException {
        return snapshotApiAccessor.getSnapshots(volumeId);
    }

    public void createSnapshot(String volumeId, NetAppCreateSnapshotCommand command) throws IOException, NetAppApiException {
        snapshotApiAccessor.createSnapshot(volumeId, command);
    }

    public void deleteSnapshot(String volumeId, String snapshotName) throws IOException, NetAppApiException {
        snapshotApiAccessor.deleteSnapshot(volumeId, snapshotName);
    }

    public NetAppDto getSnapshotByName(String volumeUuid, String snapshotName) throws NetAppApiException, IOException {
        return snapshotApiAccessor.getSnapshotByName(volumeUuid, snapshotName);
    }

    /**
     * Forwards to the accessor's getLun under a different name.
     */
    public NetAppLunDto getLunById(String lunUuid) throws IOException, NetAppApiException {
        return lunApiAccessor.getLun(lunUuid);
    }

    public NetAppLunDto getLunByName(String lunName) throws IOException, NetAppApiException {
        return lunApiAccessor.getLunByName(lunName);
    }

    public List<NetAppLunDto> getLuns() throws IOException, NetAppApiException {
        return lunApiAccessor.getLuns();
    }

    public void cloneLunWithSnapshot(NetAppCloneLunCommand command) throws IOException, NetAppApiException {
        lunApiAccessor.cloneLun(command);
    }

    /**
     * Order matters: the mapping is removed first, and if that call throws, the LUN deletion is
     * never attempted.
     */
    public void deleteLun(String lunUuid) throws IOException, NetAppApiException {
        sanApiAccessor.deleteLunMap(lunUuid);
        lunApiAccessor.deleteLun(lunUuid);
    }

    public NetAppAccountDto getAccountByName(String accountName) throws IOException, NetAppApiException {
        return accountApiAccessor.getAccountByName(accountName);
    }

    public List<NetAppSvmDto> getSvms() throws IOException, NetAppApiException {
        return svmApiAccessor.getSvms();
    }

    public void createLunMap(String sourceLunUuid, String targetLunName) throws IOException, NetAppApiException {
        sanApiAccessor.createLunMap(sourceLunUuid, targetLunName);
    }

}
