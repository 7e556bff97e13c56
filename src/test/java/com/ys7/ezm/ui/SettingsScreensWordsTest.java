package com.ys7.ezm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import meetingserver.MeetingServer;

/**
 * The settings screens opened by their own starters as the room and the settings open them: each row or button
 * the code makes tappable shows a word, and the in-meeting settings hide the recording and minutes rows with the
 * parents the code hides when the meeting has neither.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreensWordsTest {
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--app", "test-app-id:test-app-key"})).start();
        TestHost.start(server.httpUrl(), "tok-me");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The visible text of a view and everything in it. */
    private static String words(View v) {
        if (!v.isShown()) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(((TextView) v).getHint() == null ? "" : ((TextView) v).getHint());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(words(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString().trim();
    }

    private static void assertWords(Activity screen, int... ids) {
        for (int id : ids) {
            assertFalse(screen.getResources().getResourceEntryName(id) + " shows a word", words(screen.findViewById(id)).isEmpty());
        }
    }

    @Test
    public void inMeetingSettingsRowsShowWordsAndHideWithTheirParents() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // a meeting without recording and without AI minutes
        MtSetsActivity.Companion.start(room, "room-1", "conf-1", false, false, false, 1);
        Intent open = shadowOf(room).getNextStartedActivity();
        MtSetsActivity sets = Robolectric.buildActivity(MtSetsActivity.class, open).setup().get();

        assertWords(sets, R.id.swLock, R.id.llAutoMute, R.id.swMuteSets, R.id.llEnterExitRoot, R.id.swVoice, R.id.swAudioMode,
                R.id.swAudioDisplay, R.id.swMirror, R.id.llNetwork, R.id.llFeedback);
        assertFalse("the recording layout row hides with recording", sets.findViewById(R.id.llRecordLayout).isShown());
        assertFalse("the recording resolution row hides with recording", sets.findViewById(R.id.llRecordResolution).isShown());
        assertFalse("the minutes row hides with AI", sets.findViewById(R.id.clAiMinutes).isShown());

        // the feedback row opens the feedback screen, whose input and buttons say what they are
        sets.findViewById(R.id.llFeedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(sets).getNextStartedActivity()).setup().get();
        assertWords(feedback, R.id.etContent, R.id.btnOk, R.id.tvAgreeTxt);
    }

    @Test
    public void minutesSettingsChoicesShowWords() {
        Activity sets = Robolectric.buildActivity(Activity.class).setup().get();
        MinutesSetsActivity.start(sets);
        MinutesSetsActivity minutes = Robolectric.buildActivity(MinutesSetsActivity.class, shadowOf(sets).getNextStartedActivity()).setup().get();
        assertWords(minutes, R.id.swMinutes, R.id.llPermissionAll, R.id.llPermissionDuring, R.id.tvPermissionOnlyHost);
        assertTrue(minutes.findViewById(R.id.tvPermissionAll).getParent() == minutes.findViewById(R.id.llPermissionAll));
    }
}
