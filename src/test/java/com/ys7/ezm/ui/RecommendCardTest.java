package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.strategy.ApplicationAction;
import com.ys7.ezm.strategy.SetsController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import meetingserver.CompanyServer;

/**
 * "Recommend to a friend" on the empty home page over the meeting-server stand-in: the recommend
 * page's web view fills the page, the page makes its share card from the mini-program code the
 * server draws, and the page's saveRecommendCode saves the card and hands it to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecommendCardTest {
    @Rule
    public final CompanyServer company = new CompanyServer();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emptyHomeRecommendSavesTheShareCard() throws Exception {
        EzmSDK.setContext(app);
        TestHost.start(company.server.httpUrl(), "tok-me");
        // The host's action: it shows the saved card (saveWxImgDialog); nothing else is taken.
        AtomicReference<Bitmap> shown = new AtomicReference<>();
        SetsController.INSTANCE.setAction((ApplicationAction) Proxy.newProxyInstance(ApplicationAction.class.getClassLoader(),
                new Class<?>[]{ApplicationAction.class}, (proxy, method, args) -> {
                    if (method.getName().equals("saveWxImgDialog")) shown.set((Bitmap) args[1]);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        MtHomeActivity.Companion.start(null);
        MtHomeActivity home = Robolectric.buildActivity(MtHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // No meetings: the list shows the empty row with its recommend link.
        assertTrue(BookingTest.waitFor(() -> home.findViewById(R.id.tv_recommend) != null));
        home.findViewById(R.id.tv_recommend).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), open.getComponent().getClassName());
        HybridActivity page = Robolectric.buildActivity(HybridActivity.class, open).setup().get();
        View web = page.findViewById(R.id.dwv_content);
        View bar = page.findViewById(R.id.rl_nav_root);
        View root = page.findViewById(android.R.id.content);
        // What the layout gives the web view (Robolectric's web view provider keeps no frame, so its width and height stay 0).
        assertEquals("the web view fills the page under its bar", root.getHeight() - bar.getHeight(), web.getMeasuredHeight());
        assertEquals(root.getWidth(), web.getMeasuredWidth());

        // The card: the server's code for my referral, my nickname (letter avatar, no portrait).
        ImageView code = page.findViewById(R.id.wx_dialog_code);
        assertTrue("the card gets its code", BookingTest.waitFor(() -> code.getDrawable() != null));
        assertEquals("Me", ((TextView) page.findViewById(R.id.wx_dialog_name)).getText().toString());

        // The page's "save" button calls saveRecommendCode through the bridge; the card goes to the media store.
        File saved = tmp.newFile("card.jpg");
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new FileOutputStream(saved));
        Object bridge = shadowOf((WebView) web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // Before the card is drawn (a moment after it is filled), a tap makes it again instead of saving.
        assertTrue("the card is saved", BookingTest.waitFor(() -> {
            try {
                if (shown.get() == null) call.invoke(bridge, "saveRecommendCode", "{\"data\":null}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return shown.get() != null;
        }));
        View card = page.findViewById(R.id.save_wx_img);
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
        assertEquals(card.getWidth(), shown.get().getWidth());
        assertEquals(card.getHeight(), shown.get().getHeight());
        assertTrue("the card's JPEG is written", saved.length() > 0);
    }
}
