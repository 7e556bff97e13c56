package app.render;

import android.util.Log;

public abstract class LogUtil {
    // define log to filter in logcat
    public static void logDebug(String str, String msg) {
        // Tags become "kkp_" plus the given name, for example "kkp_GLESTVThread".
        Log.d("kkp_".concat(str), msg);
    }

    // thread name and calling method, used as a log prefix
    public static String callerTag() {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(Thread.currentThread().getName());
            sb.append("-> ");
            // Index 3 skips the stack-trace frames and this method to reach the caller. Any
            // exception is swallowed, so a partial or empty tag is returned.
            sb.append(Thread.currentThread().getStackTrace()[3].getMethodName());
            sb.append("()");
            sb.append(" ");
        }
        catch (Exception e) {
        }
        return sb.toString();
    }
}
