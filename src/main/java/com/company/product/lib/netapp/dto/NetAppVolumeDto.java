/*
 * Adds state, snapshot count and an SVM reference to NetAppDto; Jackson ignores unknown
 * properties.
 */
package com.company.product.lib.netapp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppVolumeDto extends NetAppDto {

    private String state;

    /**
     * This rename applies only to Gson.
     */
    @SerializedName("snapshot_count")
    private Integer snapshotCount;

    private NetAppDto svm;

}
