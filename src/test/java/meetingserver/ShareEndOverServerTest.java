package meetingserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.indicator.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

/**
 * A company meeting in the grid layout (the default), over the meeting-server stand-in: I share my
 * screen and stop sharing; the grid shows Bob's tile and the page dots again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class ShareEndOverServerTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void gridShowsBobAgainAfterTheShareStops() throws Exception {
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob"};
        RoomActivity room = entry.enter("tok-bob", false, "corp_id", "corp-1");
        View screen = room.getWindow().getDecorView();
        Predicate<View> bobsTile = v -> v instanceof EzmTextureView && "Bob".contentEquals(String.valueOf(v.getContentDescription()));
        Predicate<View> pageDots = v -> v instanceof IndicatorView && ((IndicatorView) v).getPageSize() > 1;
        assertTrue("the grid shows Bob's tile and the page dots", RoomEntry.waitFor(() -> shows(screen, bobsTile) && shows(screen, pageDots)));

        // Share screen: the capture asked for and allowed
        RoomEntry.presenterOf(room).toggleScreenRecording();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue("my room shares my screen", RoomEntry.waitFor(() -> RoomLiveData.accessor.getRoom().getValue() != null
                && "me".equals(RoomLiveData.accessor.getRoom().getValue().getSharingAccId())));

        // Stop sharing, confirmed
        room.findViewById(R.id.llShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RoomEntry.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.ezm_confirm)).performClick();
        assertTrue("my room knows the share ended", RoomEntry.waitFor(() ->
                RoomLiveData.accessor.getRoom().getValue().getSharingType() == Models.SharingType.ST_None));
        assertTrue("the grid shows Bob's tile and the page dots again", RoomEntry.waitFor(() -> shows(screen, bobsTile) && shows(screen, pageDots)));
    }

    /** A view shown under v (v itself included) is what is asked for. */
    private static boolean shows(View v, Predicate<View> what) {
        if (v.isShown() && what.test(v)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), what)) return true;
        }
        return false;
    }
}
