/*
 * Records of a list reply; the list stays empty when the reply has no records key.
 */
package com.company.product.lib.netapp.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NetAppListDto {

    private List<NetAppDto> records = new ArrayList<>();

}
