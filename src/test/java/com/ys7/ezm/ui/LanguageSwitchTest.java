/*
 * Switches the SDK language back and forth through the language screen. It then checks that words
 * on screens built afterwards, and in toasts, follow the saved choice. Each switch is made from a
 * plain host activity, and the save button's word is read before the switch, so it is still in the
 * previous language. After each switch, the external-number screen is opened and refuses a short
 * number, so its button word and toast can be read.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.ui.widget.MtTitleBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import meetingserver.CompanyServer;

/**
 * The language screen saves 简体中文 or English through EzmSDK.setLanguage: the screens opened after it, and the
 * toasts, speak the chosen language (the booking's external-number screen refuses a short number in it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LanguageSwitchTest {
    @Rule
    public final CompanyServer company = new CompanyServer();

    @Before
    public void setUp() throws Exception {
        // Each test starts the SDK against the server from the rule above.
        TestHost.start(company.server.httpUrl(), "tok-me");
    }

    /** Opens the language screen from a screen, taps the row and saves; returns the save button's word. */
    private static String choose(Activity from, int row) {
        LanguageSetsActivity.start(from);
        LanguageSetsActivity sets = Robolectric.buildActivity(LanguageSetsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Read before the row is tapped, so the word is in the language in force before this
        // switch.
        String save = ((MtTitleBar) sets.findViewById(R.id.titleBar)).getIvNavRight().getText().toString();
        sets.findViewById(row).performClick();
        ((MtTitleBar) sets.findViewById(R.id.titleBar)).getIvNavRight().performClick();
        // Advances the main looper by one second, so work the save posts, including delayed work,
        // runs before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return save;
    }

    /** Opens the external-number screen, confirms a 7-digit number; returns its confirm button's word. */
    private static String refuseShortNumber(Activity from) {
        AddExternalUserActivity.start(from);
        ActivityController<AddExternalUserActivity> add = Robolectric.buildActivity(AddExternalUserActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        ((EditText) add.get().findViewById(R.id.etMobile)).setText("1380013");
        add.get().findViewById(R.id.btnOk).performClick();
        // The confirm button's word carries a count in brackets, "(0)" here.
        String done = ((TextView) add.get().findViewById(R.id.btnOk)).getText().toString();
        // Tears the screen down, so each call builds a fresh one in the language then in force.
        add.pause().stop().destroy();
        return done;
    }

    private static String toast() {
        // The toast has a custom view whose tvContent holds the message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void savedLanguageChangesTheWordsOfTheScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The first save starts from the default language, so its word is English, while the toast
        // after it is already Chinese.
        assertEquals("Save", choose(host, R.id.llSimplifiedChinese));
        assertEquals("语言已切换", toast());
        assertEquals("确定（0）", refuseShortNumber(host));
        assertEquals("请输入11位手机号码", toast());

        assertEquals("保存", choose(host, R.id.llEnglish));
        assertEquals("Language switched", toast());
        assertEquals("Confirm (0)", refuseShortNumber(host));
        assertEquals("Please enter an 11-digit mobile number", toast());
    }
}
