/*
 * LUN with its SVM reference; Gson fills serialNumber from the serial_number key.
 */
package com.company.product.lib.netapp.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class NetAppLunDto extends NetAppDto {

    private NetAppDto svm;

    @SerializedName("serial_number")
    private String serialNumber;

}
