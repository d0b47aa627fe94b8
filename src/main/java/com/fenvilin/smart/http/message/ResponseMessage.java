package com.fenvilin.smart.http.message;

/**
 * statusCode is the HTTP status, set by FmsCloudRequest.ReadResponseContent; error_code and
 * error_msg come from the JSON body.
 */
public class ResponseMessage {
    private int statusCode;
    private String error_code;
    private String error_msg;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
