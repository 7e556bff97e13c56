/*
 * Checks how EnterRoomCallback handles a failed enter-room answer. The helper feeds it a response
 * carrying one failure code and returns the title of the dialog that appears. The test compares
 * each title with a string resource and then checks the order in which the codes reached the
 * caller's onError.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.bean.MtConference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A failed enter-room answer shows the dialog of its code and reports the code to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class EnterRoomCallbackALTest {

    /**
     * Collects error codes from every helper call in order, so the final assertion can also check
     * the order.
     */
    private final List<String> reported = new ArrayList<>();

    /**
     * Builds a response with the given code and a fixed message and hands it straight to onNext,
     * without any network call. It asserts that a dialog is showing and returns the text of that
     * dialog's title view.
     */
    private String enterWithCode(Activity activity, String code) {
        EzmCallback callback = new EzmCallback() {
            @Override
            public void onSuccess(MtConference conference, ArrayList<MtCallTarget> callTargets) {
            }

            @Override
            public void onError(String errorCode, String msg) {
                reported.add(errorCode);
            }
        };
        BaseResponse<MtEnterRoomResponseData> response = new BaseResponse<>();
        response.code = code;
        response.msg = "failed";
        // A new callback each call, with an empty RoomParam. Each one reports into the same shared
        // list.
        new EnterRoomCallback(activity, new RoomParam(), callback).onNext(response);
        // getLatestDialog returns the most recently shown dialog, so each call reads the dialog
        // raised by its own code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void eachFailureCodeShowsItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EzmSDK.setContext(activity.getApplication());

        assertEquals(activity.getString(R.string.ys_mt_join_room_locked), enterWithCode(activity, "411"));
        assertEquals(activity.getString(R.string.ys_mt_join_com_limit), enterWithCode(activity, "410"));
        assertEquals(activity.getString(R.string.ys_mt_join_end_title), enterWithCode(activity, "501"));
        // Each code must reach onError exactly once, in the order the codes were sent.
        assertEquals(java.util.Arrays.asList("411", "410", "501"), reported);
    }
}
