package com.obleno.sdk;

/**
 * Why an SDK operation failed, as handed to its listener.
 */
public class SdkError {
    private final String message;

    public SdkError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
