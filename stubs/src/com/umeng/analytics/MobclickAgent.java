// Stand-in for Umeng analytics' MobclickAgent (not served by any registry): takes page-collection mode, custom
// events and account sign-in/out, and records what it is given (no upload), so the host and tests can read it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO, MANUAL }

    /** One recorded custom event. */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return id + attributes;
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();
    private static PageMode sPageMode;
    private static String sAccount;

    public static synchronized void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        sEvents.add(new Event(eventId, map == null ? null : Collections.unmodifiableMap(new HashMap<>(map))));
    }

    public static synchronized void onProfileSignIn(String id) {
        sAccount = id;
    }

    public static synchronized void onProfileSignOff() {
        sAccount = null;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized PageMode getPageCollectionMode() {
        return sPageMode;
    }

    /** The account signed in, or null when none is (never signed in, or signed off). */
    public static synchronized String getSignedInAccount() {
        return sAccount;
    }
}
