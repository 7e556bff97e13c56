/*
 * Copies a webinar's invite text twice through the share helper against a mock HTTP server with
 * two queued answers: first an empty code, then Xy7. The system clipboard is read after each copy.
 * Both tests run the same sequence with different room ids, one for the guest link and one for the
 * invite link.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.util.ConferenceShareHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Copying a webinar's invite: the link code comes from the server and is kept for the room. An
 * answer that succeeds with an empty code copies nothing; the next copy asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceShareCacheTest {
    /**
     * A success answer whose data is an empty string.
     */
    private static final String EMPTY = "{\"code\":\"200\",\"msg\":\"ok\",\"data\":\"\"}";
    /**
     * A success answer carrying the code Xy7.
     */
    private static final String CODE = "{\"code\":\"200\",\"msg\":\"ok\",\"data\":\"Xy7\"}";

    @Rule
    public final MockHttp http = new MockHttp();

    /**
     * Points the SDK at the mock for the invitation-link path, signs in as "me", and builds a
     * webinar with the given room id, a title and a room number.
     */
    private MtConference webinar(String roomId) throws Exception {
        http.startSdk("/rtc/corp/conference/webinar/setInvitationLink");
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);
        MtConference conf = new MtConference();
        conf.type = MtConference.TYPE_WEBINAR;
        conf.room_id = roomId;
        conf.title = "Webinar";
        conf.room.no = "100000001";
        return conf;
    }

    /**
     * Returns null while nothing has been copied.
     */
    private static ClipData clip() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    }

    /** Copies twice: the first answer is empty, the second holds a code. */
    private void copyTwice(MtConference conf, boolean guest) throws Exception {
        http.answers.add(EMPTY);
        http.answers.add(CODE);
        ConferenceShareHelper.INSTANCE.copyInviteText(conf, guest, true);
        // Waits until the first request has been sent, so the empty answer is taken by the first
        // copy.
        http.nextBody();
        // Idles for a fixed 50 passes of 20 ms (about 1 s) instead of polling, because the check
        // is that nothing arrives and there is no condition to stop on.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull("an empty code copies nothing", clip());

        // If the empty code had been kept for the room, no new request would be made. This copy
        // must request again and take the CODE answer.
        ConferenceShareHelper.INSTANCE.copyInviteText(conf, guest, true);
        for (int i = 0; i < 150 && clip() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the second copy put a text on the clipboard", clip());
        String text = clip().getItemAt(0).getText().toString();
        // The copied text ends with the link built from the code, meet/Xy7.
        assertTrue(text, text.endsWith("meet/Xy7"));
    }

    @Test
    public void guestLinkAsksAgainAfterAnEmptyCode() throws Exception {
        copyTwice(webinar("room-guest"), true);
    }

    @Test
    public void inviteLinkAsksAgainAfterAnEmptyCode() throws Exception {
        copyTwice(webinar("room-invite"), false);
    }
}
