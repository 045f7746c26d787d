/*
 * Exercises the NetAppApiAccessor facade over HTTP against OntapStandIn, a local server that loads
 * its inventory from stubs/ontap.json and keeps changes in memory. Each test starts its own server
 * on a free port and stops it afterwards. Because of that, snapshots, clones and maps created by
 * one test never reach another. The counts, names and uuids asserted here are tied to that
 * inventory file.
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

import java.util.List;

import ontap.OntapStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetAppApiAccessorTest {

    private static final String VOL1 = "028baa66-41bd-11e9-81d5-00a0986138f1";
    private static final String SVM1 = "02c9e252-41be-11e9-81d5-00a0986138f1";
    private static final String LUN1 = "5a24ae5b-28af-47fb-b129-5adf6cfba0a1";
    private static final String CLONE = "/vol/vol1/lun1_clone";

    private OntapStandIn standIn;
    private NetAppServerDto server;

    /**
     * Port 0 lets the system pick a free port, which is read back through getPort. A pageSize of 0
     * turns paging off; a positive value splits list replies into pages linked by _links.next. The
     * password has to match the inventory's for requests to pass the Basic authorization check.
     */
    private NetAppApiAccessor start(int pageSize, String password) throws Exception {
        standIn = new OntapStandIn(0, "stubs/ontap.json", pageSize);
        server = new NetAppServerDto().setHost("localhost").setPort(standIn.getPort())
                .setProtocol(NetAppServerDto.PROTOCOL_TYPE.HTTP).setUserName("admin").setPassword(password);
        return new NetAppApiAccessor(server);
    }

    private NetAppApiAccessor start() throws Exception {
        return start(0, "netapp123");
    }

    /**
     * The snapshot must exist first, because the clone source /vol/vol1/.snapshot/snap1/lun1 is
     * resolved through vol1's snapshots and gives 404 without it. The clone is then read back by
     * name.
     */
    private NetAppLunDto cloneLun1FromSnapshot(NetAppApiAccessor accessor) throws Exception {
        accessor.createSnapshot(VOL1, new NetAppCreateSnapshotCommand("snap1"));
        accessor.cloneLunWithSnapshot(new NetAppCloneLunCommand(CLONE, SVM1, "/vol/vol1/.snapshot/snap1/lun1"));
        return accessor.getLunByName(CLONE);
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    @Test
    void listsNodes() throws Exception {
        List<NetAppNodeDto> nodes = start().getNodes();
        assertEquals(2, nodes.size());
        assertEquals("cluster1-02", nodes.get(1).getName());
        assertEquals("up", nodes.get(1).getState());
    }

    @Test
    void findsVolumeIdByName() throws Exception {
        assertEquals(VOL1, start().getVolumeIdByName("vol1"));
    }

    @Test
    void listsVolumesWithStateAndSvm() throws Exception {
        List<NetAppVolumeDto> volumes = start().getVolumes();
        assertEquals(2, volumes.size());
        assertEquals("offline", volumes.get(1).getState());
        assertEquals(SVM1, volumes.get(0).getSvm().getUuid());
    }

    @Test
    void listsSvmsAcrossPages() throws Exception {
        // With one record per page, the three SVMs arrive over three replies. So this passes only
        // if getSvms follows each _links.next href until none is left.
        List<NetAppSvmDto> svms = start(1, "netapp123").getSvms();
        assertEquals(3, svms.size());
        assertEquals("svm_dr", svms.get(2).getName());
        assertEquals("stopped", svms.get(2).getState());
    }

    @Test
    void findsAccountByName() throws Exception {
        NetAppAccountDto account = start().getAccountByName("vsadmin");
        assertEquals("svm1", account.getOwner().getName());
        assertEquals("vsadmin", account.getRole().getName());
        assertTrue(account.getLocked());
    }

    @Test
    void findsLunByIdAndByName() throws Exception {
        NetAppApiAccessor accessor = start();
        NetAppLunDto lun = accessor.getLunById(LUN1);
        assertEquals("/vol/vol1/lun1", lun.getName());
        assertEquals("wf0Iq+N4uck1", lun.getSerialNumber());
        assertEquals(SVM1, lun.getSvm().getUuid());
        assertEquals(LUN1, accessor.getLunByName("/vol/vol1/lun1").getUuid());
    }

    @Test
    void listsLuns() throws Exception {
        assertEquals(2, start().getLuns().size());
    }

    @Test
    void createsFindsAndDeletesSnapshot() throws Exception {
        NetAppApiAccessor accessor = start();
        accessor.createSnapshot(VOL1, new NetAppCreateSnapshotCommand("snap1"));
        List<NetAppDto> snapshots = accessor.getSnapshots(VOL1);
        // Exactly one snapshot is expected, because the server gives each volume an empty snapshot
        // collection when it loads.
        assertEquals(1, snapshots.size());
        assertEquals(snapshots.get(0).getUuid(), accessor.getSnapshotByName(VOL1, "snap1").getUuid());
        accessor.deleteSnapshot(VOL1, "snap1");
        assertTrue(accessor.getSnapshots(VOL1).isEmpty());
    }

    @Test
    void clonesLunFromSnapshot() throws Exception {
        NetAppLunDto clone = cloneLun1FromSnapshot(start());
        // The server builds the clone as a copy of the source LUN record with a fresh uuid, so the
        // clone keeps LUN1's SVM but not its uuid.
        assertEquals(SVM1, clone.getSvm().getUuid());
        assertNotEquals(LUN1, clone.getUuid());
    }

    @Test
    void mapsCloneLikeItsSource() throws Exception {
        NetAppApiAccessor accessor = start();
        NetAppLunDto clone = cloneLun1FromSnapshot(accessor);
        // createLunMap copies LUN1's maps onto the clone by name. The raw lun-maps query below
        // then expects exactly one map on the clone's uuid, carrying an identifier taken over from
        // the source map.
        accessor.createLunMap(LUN1, CLONE);
        ApiAccessor apiAccessor = new ApiAccessor(server);
        String maps = apiAccessor.get(apiAccessor.buildUrl("/protocols/san/lun-maps?lun.uuid=" + clone.getUuid())).getJsonOutput();
        assertTrue(maps.contains("\"num_records\":1"), maps);
        assertTrue(maps.contains("4ea7a442-86d1-11e0-ae1c-9876543212ab"), maps);
    }

    @Test
    void deletesMappedLun() throws Exception {
        NetAppApiAccessor accessor = start();
        // The server refuses with 400 to delete a LUN that still has a map, and LUN1 starts with
        // one. So this expects deleteLun to remove the maps before the LUN itself; afterwards a
        // lookup by uuid gives 404.
        accessor.deleteLun(LUN1);
        NetAppApiException e = assertThrows(NetAppApiException.class, () -> accessor.getLunById(LUN1));
        assertEquals(404, e.getHttpResponseCode());
    }

    @Test
    void unknownNamesGiveNull() throws Exception {
        NetAppApiAccessor accessor = start();
        assertNull(accessor.getVolumeIdByName("nope"));
        assertNull(accessor.getLunByName("/vol/vol1/nope"));
        assertNull(accessor.getAccountByName("nope"));
        assertNull(accessor.getSnapshotByName(VOL1, "nope"));
        // Deleting an unknown snapshot name must not throw, because the name lookup returns null
        // first.
        accessor.deleteSnapshot(VOL1, "nope");
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        NetAppApiAccessor accessor = start(0, "wrong");
        // The Authorization header built from a mismatched password fails the server's check, so
        // the reply is 401 with an error object, which is expected to come back through getError.
        NetAppApiException e = assertThrows(NetAppApiException.class, accessor::getNodes);
        assertEquals(401, e.getHttpResponseCode());
        assertEquals("User is not authorized", e.getError().getMessage());
    }

    @Test
    void unknownUuidGivesOntapError() throws Exception {
        NetAppApiAccessor accessor = start();
        // The server trims the path storage/volumes/no-such-volume/snapshots back to the
        // storage/volumes collection, where no volume has that uuid. The reply is therefore 404
        // with code 4 and message entry doesn't exist, and that message ends the exception text.
        NetAppApiException e = assertThrows(NetAppApiException.class, () -> accessor.getSnapshots("no-such-volume"));
        assertEquals(404, e.getHttpResponseCode());
        assertEquals("4", e.getError().getCode());
        assertTrue(e.getMessage().endsWith("entry doesn't exist"), e.getMessage());
    }
}
