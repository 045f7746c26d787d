/*
 * Runs one demonstration pass against a live cluster through the NetAppApiAccessor facade. It
 * prints the SVMs, nodes and volumes, then takes a snapshot of the first listed volume. It clones
 * the first LUN found in that volume from the snapshot, maps the clone the same way as its source,
 * and finally deletes the clone and the snapshot. Each step uses names or uuids returned by the
 * step before it, so the calls must run in this order.
 */
import com.company.product.lib.netapp.api.accessor.NetAppApiAccessor;
import com.company.product.lib.netapp.dto.NetAppCloneLunCommand;
import com.company.product.lib.netapp.dto.NetAppCreateSnapshotCommand;
import com.company.product.lib.netapp.dto.NetAppLunDto;
import com.company.product.lib.netapp.dto.NetAppServerDto;
import com.company.product.lib.netapp.dto.NetAppVolumeDto;
import com.company.product.lib.netapp.exception.NetAppApiException;

import java.util.List;

public class NetAppExample {

    public static void main(String[] args) throws Exception {
        // The arguments are host, port, user name, password and an optional fifth protocol name.
        // valueOf accepts only the exact constant names HTTP and HTTPS and throws
        // IllegalArgumentException for anything else. HTTPS is used when the fifth argument is
        // absent.
        NetAppApiAccessor accessor = new NetAppApiAccessor(new NetAppServerDto().setHost(args[0])
                .setPort(Integer.parseInt(args[1]))
                .setProtocol(args.length > 4 ? NetAppServerDto.PROTOCOL_TYPE.valueOf(args[4]) : NetAppServerDto.PROTOCOL_TYPE.HTTPS)
                .setUserName(args[2]).setPassword(args[3]));
        try {
            System.out.println("SVMs: " + accessor.getSvms());
            System.out.println("Nodes: " + accessor.getNodes());
            List<NetAppVolumeDto> volumes = accessor.getVolumes();
            for (NetAppVolumeDto volume : volumes) {
                System.out.println("Volume: " + volume.getName() + " " + volume.getState() + ", SVM " + volume.getSvm().getUuid());
            }
            // get(0) throws IndexOutOfBoundsException when the cluster reports no volumes. Only
            // NetAppApiException is caught below, so this exception and IOException end main.
            NetAppVolumeDto volume = volumes.get(0);
            accessor.createSnapshot(volume.getUuid(), new NetAppCreateSnapshotCommand("example_snapshot"));
            System.out.println("Snapshot: " + accessor.getSnapshotByName(volume.getUuid(), "example_snapshot"));

            // The trailing slash keeps volume vol1 from matching LUNs of vol10. For LUN
            // /vol/vol1/lun1 the clone becomes /vol/vol1/lun1_clone, and its source path is
            // /vol/vol1/.snapshot/example_snapshot/lun1.
            String prefix = "/vol/" + volume.getName() + "/";
            NetAppLunDto source = accessor.getLuns().stream().filter(lun -> lun.getName().startsWith(prefix)).findFirst().get();
            String lunName = source.getName().substring(prefix.length());
            String cloneName = prefix + lunName + "_clone";
            accessor.cloneLunWithSnapshot(new NetAppCloneLunCommand(cloneName, source.getSvm().getUuid(),
                    prefix + ".snapshot/example_snapshot/" + lunName));
            NetAppLunDto clone = accessor.getLunByName(cloneName);
            System.out.println("Clone: " + clone);
            accessor.createLunMap(source.getUuid(), cloneName);
            System.out.println("Mapped " + cloneName + " like " + source.getName());
            System.out.println("LUNs: " + accessor.getLuns());

            accessor.deleteLun(clone.getUuid());
            accessor.deleteSnapshot(volume.getUuid(), "example_snapshot");
            System.out.println("Deleted " + cloneName + "; snapshots left: " + accessor.getSnapshots(volume.getUuid()));
        } catch (NetAppApiException e) {
            System.out.println("ONTAP error: " + e.getMessage());
        }
    }
}
