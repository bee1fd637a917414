// Stands in for Connect SDK's ServiceCommandError (not served): the error a service command reports.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    private int code;
    private Object payload;

    public ServiceCommandError() {
    }

    public ServiceCommandError(String message) {
        super(message);
    }

    public ServiceCommandError(int code, String desc, Object payload) {
        super(desc);
        this.code = code;
        this.payload = payload;
    }

    public static ServiceCommandError notSupported() {
        return new ServiceCommandError(503, "not supported", null);
    }

    /**
     * An error for an HTTP status other than 200.
     */
    public static ServiceCommandError getError(int code) {
        return new ServiceCommandError(code, "HTTP status " + code, null);
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
