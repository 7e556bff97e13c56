/*
 * Follows VcsApi's audio routing after a room join, through the mode callback and the AudioManager
 * state. With a wired headset in, the route settles on mode 20483 in communication mode with the
 * speaker off, and SwitchRouter is ignored. Unplugging switches to 20480 with the speaker on, and
 * SwitchRouter(20481) then turns the speaker off. VCS_Cleanup returns the mode to normal.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioRouteTest {

    @Test
    public void joiningStartsRoutingAndTheRouteFollowsHeadsetAndSwitchRouter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setWiredHeadsetOn(true);
        // A copy-on-write list lets the callback add modes from another thread while the test
        // reads the last one.
        List<Integer> modes = new CopyOnWriteArrayList<>();
        VcsApi api = new VcsApi(activity, true);
        api.setAudioCurrentModeCallback(modes::add);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_SetRoomEvent(0, new VcsApiRoomTest.Events(), activity);
        api.VCS_CreateRoom("stream.example", 0, "1234", "session");
        api.VCS_JoniRoom(0, 7);

        // 1.5 s after joining the routing starts: a wired headset wins
        for (int i = 0; i < 200 && (modes.isEmpty() || modes.get(modes.size() - 1) != 20483); i++) Thread.sleep(50);
        // The wait lasts at most 200 polls of 50 ms, ten seconds; if 20483 never arrives, this
        // assertion reports the last mode seen.
        assertEquals(Integer.valueOf(20483), modes.get(modes.size() - 1));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());
        assertTrue(api.getHasheadset());
        assertFalse(api.getHasbluetooth());

        // while the headset is in, a route request is ignored
        api.SwitchRouter(20480);
        // Idling the main looper runs anything the request posted, so an unchanged mode shows it
        // was ignored rather than still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(20483), modes.get(modes.size() - 1));

        // unplugged: no Bluetooth either, so the speaker
        audioManager.setWiredHeadsetOn(false);
        // The headset flag is cleared before the plug broadcast with state 0, so the routing sees
        // neither a headset nor Bluetooth and picks the speaker.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(20480), modes.get(modes.size() - 1));
        assertTrue(audioManager.isSpeakerphoneOn());

        // then the user picks the earpiece
        api.SwitchRouter(20481);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(20481), modes.get(modes.size() - 1));
        assertFalse(audioManager.isSpeakerphoneOn());
        api.VCS_Cleanup();
        // Cleanup leaves MODE_IN_COMMUNICATION and restores MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }
}
