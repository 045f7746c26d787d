/*
 * Checked exception carrying an error reply's HTTP status, its status message and the parsed
 * error, which may be null.
 */
package com.company.product.lib.netapp.exception;

import com.company.product.lib.netapp.dto.NetAppApiError;

import lombok.Getter;

@Getter
public class NetAppApiException extends Exception {

    private final int httpResponseCode;
    private final String httpResponseMessage;
    private final transient NetAppApiError error;

    public NetAppApiException(int httpResponseCode, String httpResponseMessage, NetAppApiError error) {
        // For example, 404 with Not Found and error message entry doesn't exist gives HTTP 404 Not
        // Found: entry doesn't exist. A null error drops the colon part.
        super("HTTP " + httpResponseCode + " " + httpResponseMessage
                + (error != null ? ": " + error.getMessage() : ""));
        this.httpResponseCode = httpResponseCode;
        this.httpResponseMessage = httpResponseMessage;
        this.error = error;
    }

}
