package com.ys7.ezm.ui.mediacall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomView;
import com.pellalio.vcs.VcsServer;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.viewmodel.MediaCallViewModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 1:1 call where the other side shares: tapping the small view swaps the two layouts inside the
 * share view (the controller's refresh clears the selected account); it must not replace the share
 * view by the group view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaCallShareViewTest {

    @Test
    public void tappingTheSmallViewKeepsTheShareView() throws Exception {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);
        // registered with the call server, as a device that receives calls is (no broker here)
        VcsServer.getInstance().updateMqttServerAddress("127.0.0.1", 9, "reg-token", "me");
        RoomParam call = new RoomParam();
        call.setRoomNo("87654321");
        call.setPassword("pw");
        call.setMediaCallType(1);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        targets.add(new MtCallTarget("acc-2", "Alice", null, null, "call-1"));
        call.setTargets(targets);
        MediaCallActivity.startCall(app, null, call, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MediaCallActivity activity = Robolectric.buildActivity(MediaCallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the call session reports Alice's share to the view model
        MediaCallViewModel vm = new ViewModelProvider(activity).get(MediaCallViewModel.class);
        Field f = MediaCallViewModel.class.getDeclaredField("sessionListener");
        f.setAccessible(true);
        ((RoomView) f.get(vm)).onSharingStarted(
                Models.Account.newBuilder().setId("acc-2").setNickname("Alice").setStreamId(1001).build());
        shadowOf(Looper.getMainLooper()).idle();
        View shareView = vm.getContentViewLiveData().getValue();
        assertNotNull(shareView.findViewById(R.id.memberViewShare));

        shareView.findViewById(R.id.memberViewSelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shareView.findViewById(R.id.memberViewSelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(shareView, vm.getContentViewLiveData().getValue());
        assertNotNull(activity.findViewById(R.id.memberViewSelf));
    }
}
