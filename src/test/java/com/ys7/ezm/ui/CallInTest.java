/*
 * Builds CallInActivity from a RoomParam for an incoming call, answers it with audio only, and
 * checks what the activity hands on to LoadingProxyActivity. A later hang-up tap must neither
 * start another screen nor close this one.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtLoginResponseData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An incoming meeting call, answered with audio only: the room is entered with the camera off,
 * and the call cannot be refused any more once it was answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallInTest {

    @Test
    public void audioAnswerEntersRoomOnceAndHangUpIsThenIgnored() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        Application app = RuntimeEnvironment.getApplication();
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        // The call screen reads the signed-in account from EzmHelper, so an account with id "me"
        // is stored before it is built.
        EzmHelper.getInstance().setMtAccountData(me);
        RoomParam call = new RoomParam();
        call.setRoomNo("87654321");
        call.setPassword("pw");
        call.setMediaCallType(3);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        // The single target's name, Alice, is what tvName is expected to show.
        targets.add(new MtCallTarget("acc-2", "Alice", null, null, "call-1"));
        call.setTargets(targets);

        // createIntent carries the RoomParam that the activity reads when it is set up.
        CallInActivity activity = Robolectric.buildActivity(CallInActivity.class, CallInActivity.createIntent(app, call)).setup().get();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());

        activity.findViewById(R.id.llAudioIn).performClick();
        // Answering goes through LoadingProxyActivity, and the room parameters travel in its
        // KEY_PARAM extra.
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), entry.getComponent().getClassName());
        RoomParam param = entry.getParcelableExtra("KEY_PARAM");
        assertEquals("87654321", param.getRoomNo());
        assertEquals("pw", param.getPassword());
        // Audio on and video off follow from the audio-only answer, not from the incoming call's
        // values.
        assertTrue(param.getAudioOn());
        assertFalse(param.getVideoOn());
        // isIgnoreBusy is set on the answered call's parameters.
        assertTrue(param.isIgnoreBusy());

        // ButterKnife takes the next tap once the main loop has run past the last one
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.llHangUp).performClick();
        // The hang-up tap starts nothing more, so the audio answer started exactly one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once the call is answered, hanging up leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
