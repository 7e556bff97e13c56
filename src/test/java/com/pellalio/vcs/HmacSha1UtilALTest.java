package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The request signature rule: lowercase hex HMAC-SHA1 of the text under the app key.
 */
public class HmacSha1UtilALTest {

    @Test
    public void signsWithHmacSha1AsLowercaseHex() {
        // RFC 2202 test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                HmacSha1Util.hmacSha1("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void missingKeyGivesEmptySignature() {
        assertEquals("", HmacSha1Util.hmacSha1("a=1&b=2", null));
    }
}
