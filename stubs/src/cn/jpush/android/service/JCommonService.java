// Stand-in for JPush/JCore's JCommonService (not served by any registry): the service an app declares (through a
// subclass) so JCore can keep the push connection in the app's process. The stand-in has no connection to keep:
// it starts, stays, and offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
