/*
 * Test-side page that registers the plug-ins, opens an Activity holding a WXSDKInstance, and
 * records the answers and events that native code sends back. Module and component calls share one
 * callback. So each call method notes the answer count, makes the call, runs the main looper, and
 * returns the newest answer only if the count grew, otherwise null. Events are stored in arrival
 * order, and lastEvent searches from the end.
 */
package com.hikvision.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hikvision.example.UniHostExample;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A page of the host (stand-in in stubs/), as the tests' JS side: it records the answers and events it gets. */
class HostPage {
    /** One event the page got: ref null for a global event. */
    static final class Event {
        final String ref;
        final String type;
        final Map<String, Object> params;

        Event(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Activity activity;
    final WXSDKInstance instance;
    final List<Object> answers = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    /**
     * Both callback paths append an answer, so a kept-alive callback that fires several times
     * leaves several answers behind.
     */
    final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    HostPage() throws Exception {
        // Registration runs before the instance is created, so the named modules and components
        // are known when the first call arrives.
        UniHostExample.register(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        activity.setContentView(instance.getContainerView());
        instance.setOnEventListener((ref, type, params) -> events.add(new Event(ref, type, params)));
    }

    /** Calls a module's JS method with the JSON arguments, as the page's JS does, and returns the last answer. */
    Object call(String module, String method, String jsonArgs) {
        int before = answers.size();
        instance.callModuleMethod(module, method, JSON.parseArray(jsonArgs), callback);
        // Work posted to the main looper only runs during idle(), so the answer count is compared
        // after it.
        idle();
        // If the method answers twice within one call, only the later answer is returned. If it
        // never answers, the result is null.
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    Object callComponent(String ref, String method, String jsonArgs) {
        int before = answers.size();
        instance.callComponentMethod(ref, method, JSONArray.parseArray(jsonArgs), callback);
        idle();
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    Event lastEvent(String type) {
        // The scan runs backwards so the newest event of that type is returned, or null when none
        // matches.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).type.equals(type)) {
                return events.get(i);
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
