/*
 * Base uuid and name reference with chained setters. The Jackson annotations only affect Jackson
 * mapping; Gson, which the accessors here use for parsing, does not read them.
 */
package com.company.product.lib.netapp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@ToString
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NetAppDto {

    private String uuid;
    private String name;

}
