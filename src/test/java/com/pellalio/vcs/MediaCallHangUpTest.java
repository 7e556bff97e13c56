/*
 * Checks that the group call's hang-up button reaches only the controller's switchAudioRoute. The
 * test inflates the real group layout, wires a CallControlBar to proxy controllers, clears
 * whatever calls were recorded during construction, clicks the button, and expects exactly one
 * recorded call.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ys7.ezm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The group media call's hang-up button calls the controller's hang-up (switchAudioRoute, which
 * MediaCallViewModel implements as hangUpCall), not clearState (which answers the call).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaCallHangUpTest {
    @Test
    public void hangUpButtonHangsUpAndDoesNotAnswer() {
        List<String> calls = new ArrayList<>();
        // Records the name of every method called on the controller. It answers FALSE for boolean
        // methods, because a null return for a primitive type would throw when unboxed. Every
        // other method gets null.
        MeetingCallController controller = (MeetingCallController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MeetingCallController.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // The media controller is needed to construct the bar but is not checked, so every call on
        // it returns null.
        MediaController media = (MediaController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MediaController.class}, (p, m, a) -> null);
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_group_root, null);
        new CallControlBar(context, controller, media, root.findViewById(R.id.viewGroupBottomParent));
        // Drops the calls the bar made while it was being built, so only the click's calls are
        // compared.
        calls.clear();

        root.findViewById(R.id.btnGroupBottomHangUp).performClick();

        assertEquals(List.of("switchAudioRoute"), calls);
    }
}
