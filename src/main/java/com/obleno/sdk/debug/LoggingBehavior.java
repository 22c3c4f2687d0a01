package com.obleno.sdk.debug;

/**
 * What kind of message the SDK logs.
 */
public enum LoggingBehavior {
    DEVELOPER_ERRORS, INFORMATIONAL, ERRORS, NETWORK_REQUESTS
}
