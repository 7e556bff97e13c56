/*
 * Exposes native operations to pages in a WebView through @JavascriptInterface methods, which
 * Android runs on a background bridge thread rather than the main thread. One-argument methods
 * return nothing to the page, while two-argument methods answer through a CompletionHandler,
 * sometimes later from another thread. Most methods decode the argument's string form as JSON into
 * a small parameter class. They then hand off to SetsController's action, the photo or WeChat
 * listeners, EventBus, or EzmSDK's handler for UI work. The token, app key and signature go
 * through completeForSdkPage so only pages on the SDK host receive them, while the other getters
 * answer any page.
 */
package com.ys7.ezm.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.HmacSha1Util;
import com.pellalio.vcs.ImSwitchHelper;
import com.pellalio.vcs.ImageSaver;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.LocaleHelper;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.VcsEventLogger;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.application.RefreshTokenListener;
import com.ys7.ezm.event.MtBridgeRequestEvent;
import com.ys7.ezm.event.MtEsUpdateEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.HybridActivity;
import com.ys7.ezm.ui.NetErrorTipsActivity;
import com.ys7.ezm.util.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * H5交互
 */
public class TokenBridge {
    /**
     * JSON payload carrying the image URL for the save and share image calls.
     */
    private static class SaveOrSharedQrCode {
        public String imgUrl;
    }

    /**
     * Receives the WeChat share target and the save-image request; stays null when the
     * two-argument constructor is used.
     */
    private SharedWxListener sharedWxListener;

    /**
     * JSON payload whose type picks the WeChat share target in sharedToWeChat.
     */
    private static class SharedWeChatParam {
        public String type;
    }

    /**
     * Serves the three photo requests and is given the CompletionHandler to answer later; while
     * null, those requests are dropped without an answer.
     */
    private GetPhotoListener getPhotoListener;


    /**
     * Builds a bridge without photo or WeChat listeners, so photo requests are dropped.
     */
    public TokenBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public TokenBridge(Context context, WebView webView, GetPhotoListener getPhotoListener,
                       SharedWxListener sharedWxListener) {
        this.context = context;
        this.webView = webView;
        this.getPhotoListener = getPhotoListener;
        this.sharedWxListener = sharedWxListener;
    }

    /**
     * Several methods cast this to Activity or HybridActivity, so those calls need the bridge to
     * be built with an activity context.
     */
    protected Context context;

    //调用本桥的页面所在的WebView：token、appKey及其签名只答给SDK自己主机上的页面
    private WebView webView;

    @JavascriptInterface
    public void sendMessage(Object msg) {
        // A null decode result is only logged; otherwise the request is broadcast on the default
        // EventBus for whichever subscriber handles its type.
        BridgeResponse request = JsonUtils.fromJson(msg.toString(), BridgeResponse.class);
        if (request != null) {
            Logger.debug("sendMessage====:" + request.getType());
            EventBus.getDefault().post(new MtBridgeRequestEvent(request));
        } else {
            Logger.debug("sendMessage====Error:request is null");
        }
    }

    @JavascriptInterface
    public void shareChannel(Object msg) {
        try {
            Logger.debug("shareChannel:" + msg.toString());
            // The raw string goes to the action unparsed; any exception, including a failed
            // Activity cast, is caught and shown as a retry toast.
            SetsController.INSTANCE.getAction().shareChannel((Activity) context, msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("shareChannel====Error:" + e.getMessage());
            ToastUtils2.showMessageRes(R.string.operation_failed_retry);
        }
    }

    @JavascriptInterface
    public void sharedToWeChat(Object msg) {
        Logger.debug("isMiniProgram:" + msg.toString());
        SharedWeChatParam param = JsonUtils.fromJson(msg.toString(),
                SharedWeChatParam.class);
        // "friend" maps to share target 1 and "friendCircle" to target 4; any other type is
        // ignored without feedback.
        if (param.type.equals("friend")) {
            sharedWxListener.sharedWx(1);
        } else if (param.type.equals("friendCircle")) {
            sharedWxListener.sharedWx(4);
        }
    }

    @JavascriptInterface
    public void saveWelfareOfficerImg(Object msg) {
        SaveOrSharedQrCode param = JsonUtils.fromJson(msg.toString(),
                SaveOrSharedQrCode.class);
        // The download is started directly on the bridge thread; a null bitmap ends the call with
        // the retry toast.
        Bitmap bitmap = ImageSaver.INSTANCE.downloadBitmap(param.imgUrl);
        if (bitmap == null) {
            ToastUtils2.showMessageRes(R.string.operation_failed_retry);
            return;
        }
        // The bridge context must be a HybridActivity for this cast.
        ImageSaver.INSTANCE.saveImage((HybridActivity) context, bitmap, false);
    }

    @JavascriptInterface
    public void sharedWelfareOfficerImg(Object msg) {
        SaveOrSharedQrCode param = JsonUtils.fromJson(msg.toString(),
                SaveOrSharedQrCode.class);
        Bitmap bitmap = ImageSaver.INSTANCE.downloadBitmap(param.imgUrl);
        if (bitmap == null) {
            ToastUtils2.showMessageRes(R.string.operation_failed_retry);
            return;
        }
        // Share target 3 is used here, distinct from the 1 and 4 chosen in sharedToWeChat.
        SetsController.INSTANCE.getAction().shareWechat(3, bitmap);
    }

    @JavascriptInterface
    public void saveRecommendCode(Object msg) {
        // The argument is ignored; the whole request goes to sharedWxListener.saveImg.
        sharedWxListener.saveImg();
    }

    /**
     * H5埋点
     */
    @JavascriptInterface
    public void integralDetailH5Tracking(Object msg) {
        // Records the fixed "points_detail" event whatever the argument.
        SetsController.INSTANCE.getAction().onEventObject(context, "points_detail");
    }

    @JavascriptInterface
    public void showToast(Object msg) {
        String s = msg.toString();
        Logger.debug("showToast====:" + s);
        BridgeToast bridgeToast = JsonUtils.fromJson(s, BridgeToast.class);
        // The decoded object, its type and its text must all be present, otherwise no toast is
        // shown.
        if (bridgeToast == null || bridgeToast.getType() == null || bridgeToast.getText() == null) {
            Logger.debug("showToast====Error");
            return;
        }
        // Toasts are shown from EzmSDK's handler rather than the bridge thread; a type other than
        // success, error or info matches no case and shows nothing.
        EzmSDK.getEzmHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (bridgeToast.getType()) {
                    case "success":
                        ToastUtils2.showSuccess(bridgeToast.getText());
                        break;
                    case "error":
                        ToastUtils2.showWarning(bridgeToast.getText());
                        break;
                    case "info":
                        ToastUtils2.showMessage(bridgeToast.getText());
                        break;
                }
            }
        });
    }

    //获取主题色
    @JavascriptInterface
    public void getThemeColor(Object msg, final CompletionHandler<String> handler) {
        // %08x on an int always gives eight hex digits, since negative ARGB values print as two's
        // complement, so the string is always nine characters and the alpha pair is dropped:
        // 0xFF3366CC becomes #ff3366cc, then #3366cc.
        String c = String.format("#%08x", EzmSDK.getContext().getResources().getColor(R.color.ezm_c1));
        if (c.length() == 9) {
            c = "#" + c.substring(3);
        }
        Logger.debug("getThemeColor====:" + c);
        handler.complete(c);
    }

    @JavascriptInterface
    public void getLanguage(Object msg, final CompletionHandler<String> handler) {
        // Only the language part of the locale, such as en, is returned, without the country.
        String language = LocaleHelper.INSTANCE.getLocale().getLanguage();
        Logger.debug("getLanguage====:" + language);
        handler.complete(language);
    }

    @JavascriptInterface
    public void getToken(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getToken====");
        // The token is read now on the bridge thread, but the answer is sent later from the
        // handler after the page URL check.
        completeForSdkPage(handler, EzmHelper.getInstance().getToken());
    }

    //获取IM配置
    @JavascriptInterface
    public void getImConfig(Object msg, final CompletionHandler<String> handler) {
        Map<String, Object> con = new HashMap<>();
        // The page gets a JSON object with im_state and im_v, where im_v is the app version code.
        con.put("im_state", ImSwitchHelper.getImSwitchState());
        con.put("im_v", SystemUtils2.getAppVersionCode(context));
        String value = JsonUtils.toJson(con);
        Logger.debug("getImConfig====:" + value);
        handler.complete(value);
    }

    @JavascriptInterface
    public void getAccountId(Object msg, final CompletionHandler<String> handler) {
        // Unlike the token, the account id and app id are answered to any page, directly on the
        // bridge thread.
        Logger.debug("getAccountId====:" + EzmHelper.getInstance().getAccountData().account.id);
        handler.complete(EzmHelper.getInstance().getAccountData().account.id);
    }

    //获取conflogId
    @JavascriptInterface
    public void getConfLogId(Object msg, final CompletionHandler<String> handler) {
        // confLogId is a static field, so every bridge instance reports the same value.
        Logger.debug("getConfLogId====:" + VcsEventLogger.confLogId);
        handler.complete(VcsEventLogger.confLogId);
    }

    @JavascriptInterface
    public void getAppId(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getAppId====:" + EzmHelper.getInstance().getAppId());
        handler.complete(EzmHelper.getInstance().getAppId());
    }

    @JavascriptInterface
    public void getAppKey(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getAppKey====");
        completeForSdkPage(handler, EzmHelper.getInstance().getAppKey());
    }

    @JavascriptInterface
    public void getSignature(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getSignature====args:" + msg.toString());
        // The signature is an HMAC-SHA1 of the argument string exactly as received, keyed with the
        // app key, and passes the same host check as the key itself.
        String s = HmacSha1Util.hmacSha1(msg.toString(), EzmHelper.getInstance().getAppKey());
        completeForSdkPage(handler, s);
    }

    //WebView只能在主线程读当前页面地址；不在SDK主机（EzmSDK.setHost）上的页面得到null
    private void completeForSdkPage(final CompletionHandler<String> handler, final String value) {
        EzmSDK.getEzmHandler().post(new Runnable() {
            @Override
            public void run() {
                // getUrl is read when this runnable runs, so a page that navigated between the
                // call and this post is judged by its new URL.
                handler.complete(isSdkPage(webView.getUrl()) ? value : null);
            }
        });
    }

    public static boolean isSdkPage(String url) {
        Uri page = Uri.parse(url == null ? "" : url);
        Uri sdk = Uri.parse(AppSettings.getHost());
        return page.getHost() != null && (page.getScheme() + "://" + page.getEncodedAuthority())
                .equalsIgnoreCase(sdk.getScheme() + "://" + sdk.getEncodedAuthority());
    }

    @JavascriptInterface
    public void onCertificateSuccess(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("onCertificateSuccess====args:" + msg.toString());
        // Marks the cached account as certified with status 1 and stores it back through
        // setMtAccountData.
        EzmHelper.getInstance().getAccountData().account.cert_status = 1;
        EzmHelper.getInstance().setMtAccountData(EzmHelper.getInstance().getAccountData());
    }

    @JavascriptInterface
    public void openCompanyCertView(final Object args) {
        Logger.debug("openCompanyCertView====args:" + args.toString());
        final CertParam certParam;
        certParam = JsonUtils.fromJson(args.toString(), CertParam.class);
        if (SetsController.INSTANCE.getAction() != null && certParam != null) {
            // Any non-null goBack, whatever its text, takes the finish-then-open path on the
            // handler, and nothing happens there if the context is not an Activity.
            if (certParam.goBack != null) {
                EzmSDK.getEzmHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                            Logger.debug("openCompanyCertView====goBack:" + args.toString());
                            SetsController.INSTANCE.getAction().openCompanyCertView(context, certParam.corpId);
                        }
                    }
                });
            } else {
                // Without goBack the cert view opens straight from the bridge thread and the
                // current page stays open.
                SetsController.INSTANCE.getAction().openCompanyCertView(context, certParam.corpId);
            }
        }
    }

    /**
     * Decoded from both openCompanyCertView and notifyEsUpdate arguments; notifyEsUpdate reads
     * only corpId.
     */
    private static class CertParam {
        String corpId;
        String goBack;
    }

    @JavascriptInterface
    public void openLoginView(Object msg) {
        Logger.debug("openLoginView====args:" + msg.toString());
        if (SetsController.INSTANCE.getAction() != null) {
            SetsController.INSTANCE.getAction().openLoginView(context);
        }
    }

    @JavascriptInterface
    public void openWebview(Object msg) {
        Logger.debug("openWebview====args:" + msg.toString());
        final WebParam param;
        param = JsonUtils.fromJson(msg.toString(), WebParam.class);
        if (param != null) {
            // Opens the URL in a new HybridActivity with the navigation-bar flag sent by the page;
            // a null decode result opens nothing.
            HybridActivity.start(context, param.url, param.hideNavi);
        }
    }

    @JavascriptInterface
    public void goBackFromH5(Object msg) {
        Logger.debug("goBackFromH5====");
        // finish is posted to the handler; with a non-Activity context the runnable does nothing.
        EzmSDK.getEzmHandler().post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void openShareView(Object msg) {
        Logger.debug("openShareView====");
        final ShareParam param;
        param = JsonUtils.fromJson(msg.toString(), ShareParam.class);
        if (param != null) {
            if (SetsController.INSTANCE.getAction() != null) {
                // With no action set, only the log line below runs.
                SetsController.INSTANCE.getAction().openShare((Activity) context, param);
            }
            Logger.debug("openShareView====" + param.toString());
        }
    }

    @JavascriptInterface
    public void sendMsg(Object msg) {
        Logger.debug("sendMsg====" + msg.toString());
        // The host app's listener supplies a fresh token; its callback moves the token update onto
        // an io thread and observes the result on the main thread.
        EzmSDK.getEzmListener().onTokenExpired(new RefreshTokenListener() {
            @Override
            public void onRefreshTokenResult(final String token) {
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        EzmSDK.isLogin();
                        // The old token is cleared before the new one is set; an empty or null new
                        // token, or any exception in that check, leads to onLogout.
                        EzmHelper.getInstance().setToken(null);
                        EzmHelper.getInstance().setToken(token);
                        try {
                            if (TextUtils.isEmpty(token)) {
                                onLogout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLogout();
                        }
                        // The single emitted value only drives the chain; the main-thread
                        // subscriber ignores it.
                        emitter.onNext("");
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new YsCallback<String>() {
                            @Override
                            public void onNext(String baseResp) {
                            }
                        });
            }
        });
    }

    /**
     * Time in milliseconds of the last logout that went through; it starts at 0, so the first call
     * always passes the 5-second check.
     */
    private long mLogoutTime;

    private void onLogout() {
        long current = System.currentTimeMillis();
        //5秒内退出的就忽略
        if (current - mLogoutTime > 5000) {
            mLogoutTime = current;
            EzmSDK.logout();
            Logger.debug("onLogout====");
        }
    }

    /**
     * Decoded from the openWebview argument.
     */
    public static class WebParam {
        public String url;
        public boolean hideNavi;
    }

    /**
     * Decoded from openShareView and passed whole to the share action; toString serves only the
     * debug log.
     */
    public static class ShareParam {
        public String thumbUrl;
        public String title;
        public String dialogTitle;
        public String description;
        public String webpageUrl;

        @Override
        public String toString() {
            return "ShareParam{" +
                    "thumbUrl='" + thumbUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", dialogTitle='" + dialogTitle + '\'' +
                    ", description='" + description + '\'' +
                    ", webpageUrl='" + webpageUrl + '\'' +
                    '}';
        }
    }

    /**
     * page selects the destination: page-net-error is handled here, and any other value goes to
     * the action together with query.
     */
    public static class OpenCommonPageParam {
        public String page;
        public String query;

        @Override
        public String toString() {
            return "OpenCommonPageParam{" +
                    "page='" + page + '\'' +
                    ", query='" + query + '\'' +
                    '}';
        }
    }

    public static class PopoverFindPageParam {
        public String type;
    }

    public static class ExitCompanyNotifyParam {
        public String corpId;
    }

    @JavascriptInterface
    public void openCommonPage(Object msg, CompletionHandler<String> handler) {
        Logger.debug("openCommonPage====");
        final OpenCommonPageParam param = JsonUtils.fromJson(msg.toString(), OpenCommonPageParam.class);
        if (param != null) {
            // The network-error page starts on the handler; every other page is opened by the
            // action from the bridge thread, with the context cast to Activity.
            if ("page-net-error".equals(param.page)) {
                EzmSDK.getEzmHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NetErrorTipsActivity.Companion.start(context);
                    }
                });
            } else {
                if (SetsController.INSTANCE.getAction() != null) {
                    SetsController.INSTANCE.getAction().openCommonPage((Activity) context, param);
                }
            }
            Logger.debug("openCommonPage====" + param.toString());
        }
    }

    @JavascriptInterface
    public void popoverFindPage(Object msg, CompletionHandler<String> handler) {
        Logger.debug("popoverFindPage====");
        final PopoverFindPageParam param = JsonUtils.fromJson(msg.toString(), PopoverFindPageParam.class);
        if (param != null) {
            if (SetsController.INSTANCE.getAction() != null) {
                SetsController.INSTANCE.getAction().popoverFindPage((Activity) context, param);
            }
            Logger.debug("openShareView====" + param.toString());
        }
    }

    @JavascriptInterface
    public void exitCompanyNotify(Object msg, CompletionHandler<String> handler) {
        Logger.debug("popoverFindPage====");
        final ExitCompanyNotifyParam param = JsonUtils.fromJson(msg.toString(), ExitCompanyNotifyParam.class);
        if (param != null) {
            if (SetsController.INSTANCE.getAction() != null) {
                SetsController.INSTANCE.getAction().exitCompanyNotify((Activity) context, param);
            }
            Logger.debug("openShareView====" + param.toString());
        }
    }

    /**
     * type is passed unchanged to the photo listener, which decides what it means.
     */
    private static class GetPhotoParam {
        int type;
    }

    @JavascriptInterface
    public void getSinglePhotoFromApp(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getSinglePhotoFromApp====args:" + msg.toString());
        final GetPhotoParam param;
        param = JsonUtils.fromJson(msg.toString(), GetPhotoParam.class);
        if (param != null) {
            // The listener runs on the handler and keeps the CompletionHandler, so the page is
            // answered when the listener completes it, not when this method returns.
            EzmSDK.getEzmHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getPhotoListener != null) {
                        getPhotoListener.getSinglePhotoFromApp(param.type, handler);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void getSinglePhotoFromAlbum(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getSinglePhotoFromAlbum====args:" + msg.toString());
        final GetPhotoParam param;
        param = JsonUtils.fromJson(msg.toString(), GetPhotoParam.class);
        if (param != null) {
            // Same flow as getSinglePhotoFromApp, using the album entry point of the listener.
            EzmSDK.getEzmHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getPhotoListener != null) {
                        getPhotoListener.getSinglePhotoFromAlbum(param.type, handler);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void getSinglePhotoFromCamera(Object msg, final CompletionHandler<String> handler) {
        Logger.debug("getSinglePhotoFromCamera====args:" + msg.toString());
        final GetPhotoParam param;
        param = JsonUtils.fromJson(msg.toString(), GetPhotoParam.class);
        if (param != null) {
            // Same flow as getSinglePhotoFromApp, using the camera entry point of the listener.
            EzmSDK.getEzmHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getPhotoListener != null) {
                        getPhotoListener.getSinglePhotoFromCamera(param.type, handler);
                    }
                }
            });
        }
    }

    /**
     * Set by the first notifyEsUpdate that decodes; once set, later calls on this bridge post
     * nothing.
     */
    private MtEsUpdateEvent esUpdateEvent;

    @JavascriptInterface
    public void notifyEsUpdate(Object msg) {
        Logger.debug("notifyEsUpdate====args:" + msg.toString());
        CertParam certParam = JsonUtils.fromJson(msg.toString(), CertParam.class);
        // Only the first decodable request per bridge instance posts an MtEsUpdateEvent, and its
        // corpId may be null.
        if (certParam != null && esUpdateEvent == null) {
            esUpdateEvent = new MtEsUpdateEvent(certParam.corpId);
            EventBus.getDefault().post(esUpdateEvent);
        }
    }

    @JavascriptInterface
    public String getBridgeMethods(Object msg) {
        StringBuilder method = new StringBuilder();
        // getDeclaredMethods lists every method declared in this class, private helpers such as
        // onLogout and isSdkPage included, in no guaranteed order; the trailing comma is then
        // removed, giving a form like a,b,c.
        for (Method m : TokenBridge.class.getDeclaredMethods()) {
            method.append(m.getName()).append(",");
        }
        method.deleteCharAt(method.length() - 1);
        Logger.debug("getBridgeMethods========" + method.toString());

        return method.toString();
    }
}
