/*
 * Account record whose owner and role are uuid/name references; locked stays null when the reply
 * omits it.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class NetAppAccountDto extends NetAppDto {

    private NetAppDto owner;
    private NetAppDto role;
    private Boolean locked;

}
