package com.hikvision.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The uni-app host's part, done with the host stand-in in stubs/: Robolectric starts the Application named in the
 * manifest, then this reads the plug-in's registration (assets/dcloud_uniplugins.json), calls its hooks class,
 * registers its modules and components, opens a page and makes the JS calls it is given, printing what comes back.
 * Run: mvn test -Dtest=UniHostExample [-Dhik.calls=FILE], FILE a JSON array of calls:
 * {"module":M,"method":F,"args":[..]}, {"component":TYPE,"ref":R,"attrs":{..}} or {"ref":R,"method":F,"args":[..]}.
 * Without -Dhik.calls it makes the calls in calls.json beside this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UniHostExample {

    /**
     * Reads the registration, calls the hooks class and registers every module and component it names (one whose
     * class is not in the build yet is left out, with a word).
     */
    public static void register(Application app) throws Exception {
        JSONObject registration;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            registration = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object p : registration.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) p;
            ((AppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance())
                    .onCreate(app);
            for (Object e : plugin.getJSONArray("plugins")) {
                JSONObject entry = (JSONObject) e;
                Class<?> c;
                try {
                    c = Class.forName(entry.getString("class"));
                } catch (ClassNotFoundException notBuilt) {
                    System.out.println("not in the build, not registered: " + entry.getString("name"));
                    continue;
                }
                if ("module".equals(entry.getString("type"))) {
                    WXSDKEngine.registerModule(entry.getString("name"), c.asSubclass(WXModule.class));
                } else {
                    WXSDKEngine.registerComponent(entry.getString("name"), c.asSubclass(WXComponent.class));
                }
            }
        }
    }

    /** A JS function that prints what native code hands it. */
    static JSCallback printing(String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("<- " + name + ": " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        register(app);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(page);
        page.setContentView(instance.getContainerView());
        instance.setOnEventListener((ref, type, params) ->
                System.out.println("<- event " + (ref == null ? "(global)" : ref) + " " + type + ": " + JSON.toJSONString(params)));
        String file = System.getProperty("hik.calls");
        String text = file != null ? new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                : new String(UniHostExample.class.getResourceAsStream("calls.json").readAllBytes(), StandardCharsets.UTF_8);
        JSONArray calls = JSON.parseArray(text);
        for (Object c : calls) {
            JSONObject call = (JSONObject) c;
            System.out.println("-> " + call.toJSONString());
            if (call.containsKey("component")) {
                instance.createComponent(call.getString("component"), call.getString("ref"), call.getJSONObject("attrs"));
            } else if (call.containsKey("module")) {
                instance.callModuleMethod(call.getString("module"), call.getString("method"), call.getJSONArray("args"),
                        printing(call.getString("method")));
            } else {
                instance.callComponentMethod(call.getString("ref"), call.getString("method"), call.getJSONArray("args"),
                        printing(call.getString("method")));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
