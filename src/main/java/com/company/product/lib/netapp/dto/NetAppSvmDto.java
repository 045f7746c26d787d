/*
 * Adds subtype and state to NetAppDto; Jackson ignores unknown properties and toString includes
 * the parent's fields.
 */
package com.company.product.lib.netapp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppSvmDto extends NetAppDto {

    private String subtype;
    private String state;
    
}
