/*
 * Calls WeChatShareModule.shareFile through the host page and checks the system share chooser it
 * starts. The chooser wraps an ACTION_SEND intent that carries the file's MIME type, the given
 * title and a content URI from the host's file provider. A path to a missing file instead answers
 * code -2.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WeChatShareModuleTest {

    @Test
    public void shareFileOpensTheSystemShareSheetThroughTheHostFileProvider() throws Exception {
        HostPage page = new HostPage();
        // Maps pdf to application/pdf in the shadow MimeTypeMap so the send intent can carry that
        // type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File file = TestPdf.write(page.activity.getFilesDir(), "report.pdf", 1);

        JSONObject answer = (JSONObject) page.call("WeChatShareModule", "shareFile",
                "[{\"path\":\"" + file.getAbsolutePath() + "\",\"fileName\":\"周报\"}]");
        assertEquals(0, answer.getIntValue("code"));
        assertTrue(answer.getBooleanValue("success"));

        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("周报", send.getStringExtra(Intent.EXTRA_TITLE));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is com.hikvision.hke.dc.fileprovider, not the
        // com.hikvision.hke.fileprovider resolved in MyApplicationTest.
        assertEquals("com.hikvision.hke.dc.fileprovider", stream.getAuthority());

        answer = (JSONObject) page.call("WeChatShareModule", "shareFile", "[{\"path\":\"/no/such/file.pdf\"}]");
        // A path with no file behind it answers code -2 instead of opening a chooser.
        assertEquals(-2, answer.getIntValue("code"));
    }
}
