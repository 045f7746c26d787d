/*
 * Connection settings for the cluster, built with chained setters in one expression; protocol is
 * HTTP or HTTPS.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class NetAppServerDto {

    public enum PROTOCOL_TYPE { HTTP, HTTPS }

    private String host;
    private int port;
    private PROTOCOL_TYPE protocol;
    private String userName;
    private String password;

}
