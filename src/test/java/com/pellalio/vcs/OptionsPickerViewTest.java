/*
 * Shows a single-column picker built through ConfigBuilder in a Robolectric activity, preselects
 * the third option and clicks the submit button found in the picker's own view. It checks that the
 * selection callback receives that option's index, with the other two wheel indices at 0.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ys7.ezm.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The duration picker: the default bar's submit button reports the selected wheel indices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class OptionsPickerViewTest {

    @Test
    public void submitReportsSelectedIndices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each slot starts at -1, so a callback that never runs, or leaves a slot unset, fails the
        // final comparison.
        final int[] picked = {-1, -1, -1};
        OptionsPickerView<String> picker = new ConfigBuilder(activity, (a, b, c, v) -> {
            picked[0] = a;
            picked[1] = b;
            picked[2] = c;
        }).build();
        picker.setPickerData(Arrays.asList("0.5", "1", "1.5"));
        picker.setCurrentItem(2);
        picker.show();
        assertTrue(picker.isShowing());

        picker.findView(R.id.btnSubmit).performClick();

        assertArrayEquals(new int[]{2, 0, 0}, picked);
    }
}
