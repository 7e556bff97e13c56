/*
 * Drives the OfficeOnline module's openYS call end to end. The page passes a PDF path and a
 * watermark text, and the module answers with an empty object and starts FileDisplayActivity. The
 * test then builds that activity from the captured intent and inspects its views.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.hikvision.mylibrary.ui.FileDisplayActivity;
import com.hikvision.mylibrary.ui.view.SuperFileView2;
import com.hikvision.mylibrary.ui.view.WaterMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OfficeOnlineTest {

    @Test
    public void openYSShowsTheDocumentWithItsWatermark() throws Exception {
        HostPage page = new HostPage();
        File pdf = TestPdf.write(page.activity.getCacheDir(), "manual.pdf", 3);

        // The argument is a JSON array with one object that carries the path and the watermark
        // text under the key warter.
        JSONObject answer = (JSONObject) page.call("OfficeOnline", "openYS",
                "[{\"path\":\"" + pdf.getAbsolutePath() + "\",\"warter\":\"内部资料\"}]");
        assertTrue(answer.isEmpty());
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs create, start and resume, so the activity's content exists before its views
        // are read.
        FileDisplayActivity display = Robolectric.buildActivity(FileDisplayActivity.class, started).setup().get();
        // The content root's first child is expected to be a SuperFileView2 with three children in
        // order: the PDFView, a view hidden for PDFs, and the WaterMarkView.
        SuperFileView2 fileView = (SuperFileView2) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
        // The page count 3 matches the three-page PDF written above.
        assertEquals(3, ((PDFView) fileView.getChildAt(0)).getPageCount());
        assertEquals(View.GONE, fileView.getChildAt(1).getVisibility());
        WaterMarkView waterMark = (WaterMarkView) fileView.getChildAt(2);
        assertEquals(View.VISIBLE, waterMark.getVisibility());
        assertEquals("内部资料", waterMark.getWaterMarkText());
    }
}
