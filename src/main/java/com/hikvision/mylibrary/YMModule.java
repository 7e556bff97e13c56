/*
 * Exposes analytics and crash-reporting calls to Weex JavaScript pages. Each exposed method takes
 * a JSON params object and an optional callback. Every one does nothing when params is null.
 * Otherwise it forwards data to MobclickAgent or UMConfigure, and if a callback is given it
 * invokes it once with a JSONObject whose "code" entry carries the result. initYMSDK drives
 * initSdk, and the event and profile methods do not check whether it has run. getYMChannel relies
 * on getChannel to read manifest metadata, while pushIdFunc reads a stored push id from shared
 * preferences.
 */
package com.hikvision.mylibrary;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.ui.utillib.CommonUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.util.HashMap;
import java.util.Map;

/**
 * As a WXModule, the Weex runtime supplies mWXSDKInstance, which pushIdFunc needs for its context.
 */
public class YMModule extends WXModule {

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    /**
     * @Description: 初始化友盟SDK
     */
    @JSMethod(uiThread = true)
    public void initYMSDK(JSONObject params, JSCallback mUniJSCallback) {
        // A null params skips both initialization and the callback, so the page gets no reply at
        // all.
        if (null != params) {
            params.getString("key");
            String pushSecret = params.getString("pushSecret");
            initSdk(App.INSTANCE,"123","234");
            Log.e("YMModule", "initYMSDK");
            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                // The code value embeds pushSecret twice; if the key is absent, string
                // concatenation writes the text "null" in both places.
                data.put("code", pushSecret + "返回数据=" + pushSecret);
                Log.e("YMModule", "initYMSDK");
                mUniJSCallback.invoke(data);
            }
        }
    }

    public  void initSdk(Application application, String appkey, String chanel) {
        Bundle option = new Bundle();
        // Every crash-collection switch in this bundle is true, and the bundle only takes effect
        // through UMCrash.initConfig, which is called before UMConfigure.init.
        option.putBoolean("enableJavaLog", true); //是否开启the stack of java crash
        option.putBoolean("enableNativeLog", true);//是否开启the stack of native crash
        option.putBoolean("enableANRLog", true); //是否开启the stack of ANRCrash
        option.putBoolean("enablePaLog", true);  //是否开启page Activity lifecycle 信息
        option.putBoolean("enableLaunchLog", true); //是否开启app耗时信息
        option.putBoolean("enableMemLog", true); //是否开启app Mem占用信息
        option.putBoolean("enableH5PageLog", true);  //是否开启H5 Activity lifecycle 信息
        option.putBoolean("enablePowerLog", true); //是否开启power log
        option.putBoolean("enableCodeLog", true);   //是否开启code log
        UMCrash.initConfig(option);
        UMConfigure.init(application, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // AUTO mode lets the SDK record Activity page views itself, without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(true);
        UMConfigure.setEncryptEnabled(false);
        UMConfigure.getTestDeviceInfo(application);

        UMConfigure.setProcessEvent(true);
        Log.e("YMModule", "initSdk+初始化完成");
    }

    /**
     * @Description: 通过统计手动埋点-成功
     */
    @JSMethod(uiThread = true)
    public void onEvenYMSuccess(JSONObject params, JSCallback mUniJSCallback) {
        if (null != params) {
            Map<String, String> mMap = new HashMap<>();
            // Every entry except eventName becomes an event attribute, with values converted
            // through String.valueOf. For example, {"eventName":"open","page":"home","n":3} sends
            // event "open" with {page=home, n=3}, and a null value is stored as the text "null".
            for (Map.Entry<String, Object> item : params.entrySet()) {
                System.out.println(item.getKey().toString());
                System.out.println(String.valueOf(item.getValue()));
                if (!"eventName".equals(item.getKey().toString())) {
                    mMap.put(item.getKey().toString(), String.valueOf(item.getValue()));
                }
            }
            MobclickAgent.onEvent(App.INSTANCE, params.getString("eventName"), mMap);

            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                // The callback echoes mMap.toString(), whose entry order follows HashMap and not
                // the order in params.
                data.put("code", "返回数据=" + mMap.toString());
                Log.e("YMModule", "onEvenYMSuccess" + mMap.toString());
                mUniJSCallback.invoke(data);
            }
        }
    }

    /**
     * @Description: 通过统计手动埋点-失败
     */
    @JSMethod(uiThread = true)
    public void onEvenYMFail(JSONObject params, JSCallback mUniJSCallback) {
        if (null != params) {
            // Only these seven keys are sent, and any that are missing are stored with null
            // values. Note that the "id" param is stored under the attribute name "ids".
            Map<String, String> mMap = new HashMap<>();
            String armstatus = params.getString("armstatus");
            String accId = params.getString("accId");
            String idtype = params.getString("idtype");
            String ids = params.getString("id");
            String oprationTime = params.getString("oprationTime");
            String failMessage = params.getString("failMessage");
            String count = params.getString("count");
            mMap.put("armstatus", armstatus);
            mMap.put("accId", accId);
            mMap.put("idtype", idtype);
            mMap.put("ids", ids);
            mMap.put("oprationTime", oprationTime);
            mMap.put("failMessage", failMessage);
            mMap.put("count", count);

            // Only the exact value 撤防 selects uniapp_chefang_Fail. Any other value, null included,
            // reports uniapp_bufang_Fail.
            if("撤防".equals(armstatus)){
                //撤防
                MobclickAgent.onEvent(App.INSTANCE, "uniapp_chefang_Fail", mMap);
            }else{
                //布防
                MobclickAgent.onEvent(App.INSTANCE, "uniapp_bufang_Fail", mMap);
            }

            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                data.put("code", "返回数据=" + mMap.toString());
                Log.e("YMModule", "onEvenYMFail" + mMap.toString());
                mUniJSCallback.invoke(data);
            }
        }
    }



    /**
     * @Description: 获取渠道id
     */
    @JSMethod(uiThread = true)
    public void getYMChannel(JSONObject params, JSCallback mUniJSCallback) {
        if (null != params) {
            // getChannel can return null, and in that case the callback receives a null code.
            String channel = getChannel();
            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                data.put("code", channel);
                Log.e("YMModule", "getYMChannel 渠道号==》" + channel);
                mUniJSCallback.invoke(data);
            }
        }
    }

    public String getChannel() {
        try {
            PackageManager pm = App.INSTANCE.getPackageManager();
            // GET_META_DATA is required for metaData to be filled. If the application declares no
            // meta-data, metaData is null and the resulting NullPointerException is caught below.
            // That path, like an empty or absent UMENG_CHANNEL, ends in a null return.
            ApplicationInfo appInfo = pm.getApplicationInfo(App.INSTANCE.getPackageName(),
                    PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            if(!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @Description:  帐号登录 账号
     */
    @JSMethod(uiThread = true)
    public void onProfileSignIn(JSONObject params, JSCallback mUniJSCallback) {
        if (null != params) {
            String accId = params.getString("accId");
            // The account id goes to the SDK as read; an absent accId passes null.
            MobclickAgent.onProfileSignIn(accId);
            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                data.put("code", accId);
                Log.e("YMModule", "onProfileSignIn 账号统计==》" + accId);
                mUniJSCallback.invoke(data);
            }
        }
    }

    /**
     * @Description:  账号登录事件统计，附带设备信息
     */
    @JSMethod(uiThread = true)
    public void onProfileAccount(JSONObject params, JSCallback mUniJSCallback) {
        // An early return here matches the null-params behavior of the other methods.
        if (null == params) {
            return;
        }
        String accId = params.getString("accId");
        String type = params.getString("type");
        String version = params.getString("content");

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("account", accId);
        dataMap.put("type", type);
        dataMap.put("content", version);
        // The four device facts form one multi-line string. For example, a device on API level 33
        // ends its last line with "(API 33)".
        String info = String.format("制造商: %s\n设备型号: %s\nAndroid版本: %s (API %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        dataMap.put("info", info);
        // Unlike onProfileSignIn, this records an ordinary account_login event carrying the
        // account as an attribute, rather than setting a signed-in profile.
        MobclickAgent.onEvent(App.INSTANCE, "account_login", dataMap);

        // This callback path writes no log, unlike the other methods.
        if (null != mUniJSCallback) {
            JSONObject data = new JSONObject();
            data.put("code", accId);
            mUniJSCallback.invoke(data);
        }
    }

    /**
     * @Description:  帐号登出
     */
    @JSMethod(uiThread = true)
    public void onProfileSignOff(JSONObject params, JSCallback mUniJSCallback) {
        if (null != params) {
            // params is only checked for null and never read; the sign-off applies to whatever
            // profile onProfileSignIn last set.
            MobclickAgent.onProfileSignOff();
            if (null != mUniJSCallback) {
                JSONObject data = new JSONObject();
                // The code returned here is a fixed constant, not derived from any input.
                data.put("code", "ww");
                Log.e("YMModule", "onProfileSignOff 账号统计  登出==》");
                mUniJSCallback.invoke(data);
            }
        }
    }

    /**
     * @Description: 推送id
     */
    @JSMethod(uiThread = true)
    public void pushIdFunc(JSONObject params, JSCallback mCallback) {
        // All three values must be non-null, or nothing happens and no callback fires. The
        // preferences come from the Weex instance's context rather than App.INSTANCE.
        if (null != params && null != mCallback && null != mWXSDKInstance) {
            // A push id that was never stored yields the default empty string, so the callback
            // always gets a non-null code.
            String pushId = mWXSDKInstance.getContext().getSharedPreferences(CommonUtil.SP_PUSH, Context.MODE_PRIVATE)
                    .getString(CommonUtil.KEY_PUSH_ID, "");
            JSONObject data = new JSONObject();
            data.put("code", pushId);
            Log.e("YMModule", "pushIdFunc 推送id==》" + pushId);
            mCallback.invoke(data);
        }
    }
}
