/*
 * Single callback reporting a webinar error with its message, numeric code and call id.
 */
package com.pellalio.vcs.impl;

public interface WebinarEvent {
    void onWebinarError(String errorMsg, int code, String callId);
}
