/*
 * The message, code and target of an error reply.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NetAppApiError {

    private String message;
    private String code;
    private String target;

}
