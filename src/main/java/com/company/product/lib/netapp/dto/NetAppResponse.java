/*
 * Status code, status message and raw JSON text of one HTTP reply, which the accessors parse with
 * Gson.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class NetAppResponse {

    private int responseCode;
    private String responseMessage;
    private String jsonOutput;

}
