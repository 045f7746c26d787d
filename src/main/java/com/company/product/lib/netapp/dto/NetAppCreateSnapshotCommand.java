/*
 * Request body for creating a snapshot; the name is its only field.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NetAppCreateSnapshotCommand {

    private String name;

    public NetAppCreateSnapshotCommand(String name) {
        this.name = name;
    }

}
