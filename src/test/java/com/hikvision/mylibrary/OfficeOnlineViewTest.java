/*
 * Exercises the OfficeOnlineView component created through the page instance. loadData fetches a
 * PDF from a local MockWebServer, the component raises initPDFView with the page count, and a drag
 * on the PDFView raises scrolledPDFView with a page index and offset. The second test plants an
 * empty file where the component caches the download and checks that the file is fetched again
 * rather than shown empty. Both tests poll for the event because the download completes off the
 * test thread.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.hikvision.mylibrary.ui.view.SuperFileView2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OfficeOnlineViewTest {

    @Test
    public void loadDataDownloadsShowsAndReportsPagesAndScrolls() throws Exception {
        HostPage page = new HostPage();
        MockWebServer server = new MockWebServer();
        // The single queued response is a two-page PDF built by TestPdf.
        server.enqueue(new MockResponse().setBody(new Buffer().write(TestPdf.bytes(2))));
        server.start();
        try {
            page.instance.createComponent("OfficeOnlineView", "pdf1",
                    JSONObject.parseObject("{\"fileType\":\"pdf\",\"warter\":\"机密\"}"));
            SuperFileView2 fileView = (SuperFileView2) page.instance.getComponent("pdf1").getHostView();
            // Child 2 is the watermark view; it is visible right after creation because the create
            // options carry a warter text.
            assertEquals(View.VISIBLE, fileView.getChildAt(2).getVisibility());

            page.callComponent("pdf1", "loadData", "[\"" + server.url("/docs/a.pdf") + "\"]");
            // Polls at most 100 times with 50 ms sleeps, about five seconds, calling HostPage.idle
            // each round so the event can be recorded once the download ends.
            for (int i = 0; i < 100 && page.lastEvent("initPDFView") == null; i++) {
                Thread.sleep(50);
                HostPage.idle();
            }
            HostPage.Event loaded = page.lastEvent("initPDFView");
            assertNotNull(loaded);
            assertEquals("pdf1", loaded.ref);
            // The detail map carries the page count as the string "2", not as a number.
            assertEquals("2", ((Map<?, ?>) loaded.params.get("detail")).get("pages"));

            // drag the second page three quarters into view
            PDFView pdfView = (PDFView) fileView.getChildAt(0);
            // An explicit measure and layout at 400 by 800 give the view a known size before the
            // drag is dispatched.
            fileView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            fileView.layout(0, 0, 400, 800);
            long t = SystemClock.uptimeMillis();
            // A drag from y 700 up to y 100 moves the content 600 pixels. The result is expected
            // as page index "0" with offset "0.75", both reported as strings.
            pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 700, 0));
            pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
            Map<?, ?> scrolled = (Map<?, ?>) page.lastEvent("scrolledPDFView").params.get("detail");
            assertEquals("0", scrolled.get("pages"));
            assertEquals("0.75", scrolled.get("positionOffset"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anEmptyLeftoverCacheFileIsDownloadedAgainAndShown() throws Exception {
        HostPage page = new HostPage();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(TestPdf.bytes(3))));
        server.start();
        try {
            page.instance.createComponent("OfficeOnlineView", "pdf2", JSONObject.parseObject("{\"fileType\":\"pdf\"}"));
            String url = server.url("/docs/b.pdf").toString();
            // getCacheFile is private, so reflection reaches it to get the exact file the
            // component uses for this URL.
            Method cacheFile = OfficeOnlineView.class.getDeclaredMethod("getCacheFile", String.class);
            cacheFile.setAccessible(true);
            File leftover = (File) cacheFile.invoke(page.instance.getComponent("pdf2"), url);
            leftover.getParentFile().mkdirs();
            // Opening and closing the stream leaves a zero-length file at that path, the leftover
            // that loadData must replace.
            new FileOutputStream(leftover).close();

            page.callComponent("pdf2", "loadData", "[\"" + url + "\"]");
            for (int i = 0; i < 100 && page.lastEvent("initPDFView") == null; i++) {
                Thread.sleep(50);
                HostPage.idle();
            }
            HostPage.Event loaded = page.lastEvent("initPDFView");
            assertNotNull(loaded);
            // A count of 3 shows the three-page PDF from the server was loaded, not the empty
            // leftover.
            assertEquals("3", ((Map<?, ?>) loaded.params.get("detail")).get("pages"));
        } finally {
            server.shutdown();
        }
    }
}
