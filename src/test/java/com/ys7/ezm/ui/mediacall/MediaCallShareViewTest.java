package com.ys7.ezm.ui.mediacall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomView;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.viewmodel.MediaCallViewModel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        MediaCallActivity activity = MediaCallAnswerTest.openIncomingCall("http://127.0.0.1:9/");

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
