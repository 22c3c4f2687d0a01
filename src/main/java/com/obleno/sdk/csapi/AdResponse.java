package com.obleno.sdk.csapi;

/**
 * An ad that an ad request answered with.
 */
public interface AdResponse {
}
