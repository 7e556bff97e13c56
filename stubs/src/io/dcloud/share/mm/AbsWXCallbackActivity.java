// Stand-in for the uni-app host's WeChat share callback activity (not served by any registry): WeChat starts the
// app's <package>.wxapi.WXEntryActivity with the result of a share or login; the host's base class takes it and
// closes. This stand-in logs what WeChat handed over and closes.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AbsWXCallbackActivity", "WeChat callback: " + getIntent());
        finish();
    }
}
