/*
 * Picker entry that holds a duration in seconds and formats it as hours for display, using string
 * resources from the SDK context.
 */
package com.pellalio.vcs;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;

public class DurationPickerItem implements PickerItem {

    private long durationSeconds;

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public String getPickerViewText() {
        // Exactly 1800 seconds gets its own fixed string. Whole hours use the _half format and any
        // other value the _full format. Both receive hours as a double: 7200 gives 2.0 and 5400
        // gives 1.5.
        if (durationSeconds == 30 * 60) {
            return EzmSDK.getContext().getResources().getString(R.string.ys_mt_duration_30);
        }
        if (durationSeconds % 3600 == 0) {
            return String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_duration_format_half), durationSeconds / (double) 3600);
        }
        return String.format(EzmSDK.getContext().getResources().getString(R.string.ys_mt_duration_format_full), durationSeconds / (double) 3600);
    }
}
