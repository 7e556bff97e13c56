/*
 * Shows a web page described by the WebViewParams in the launching intent, unless its URL is a
 * meeting short link, which is resolved and opened as a native room instead. Page calls through
 * the JavaScript bridge from getTokenBridge lead to camera or gallery launchers; the resulting
 * bitmap is uploaded and the result string goes back through getSinglePhotoHandler. Plain file
 * inputs take a separate route: onShowFileChooser, the chooser dialog, then onActivityResult, all
 * sharing the mUploadCallbackAboveL and mUploadMessage fields, each answered once and then
 * cleared. The isError flag is set by the WebView client and read when a page finishes loading, to
 * choose between the error view and the page. EventBus events push bridge responses into the page
 * and switch the secure window flag on or off.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.AppSettings;
import com.ys7.ezm.util.BitmapUploader;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.MeetingApiHelper;
import com.pellalio.vcs.MeetingCopyUtil;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.NetworkUtils;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.ImageSaver;
import com.pellalio.vcs.Logger;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.dsbridge.CompletionHandler;
import com.ys7.ezm.dsbridge.DWebView;
import com.ys7.ezm.dsbridge.GetPhotoListener;
import com.ys7.ezm.dsbridge.SharedWxListener;
import com.ys7.ezm.dsbridge.TokenBridge;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.entity.WebViewParams;
import com.ys7.ezm.event.MtBridgeResponseEvent;
import com.ys7.ezm.event.MtScreenShotPermissionEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.SaveWxCodeData;
import com.ys7.ezm.http.response.bean.HyperLinkMeetBean;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.presenter.BridgeEventHandler;
import com.ys7.ezm.ui.widget.ChoosePhotoTypeDialog;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.EzmPermissionItem;
import com.ys7.ezm.util.ToastUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class HybridActivity extends YsBaseActivity {
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results; the
     * two values must stay different.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 121;
    private static final int FILE_CAMERA_RESULT_CODE = 122;
    /**
     * The bound views stay null until ButterKnife.bind runs in initView.
     */
    @BindView(R.id.iv_nav_back)
    View flNavBack;
    @BindView(R.id.tv_nav_title)
    protected TextView tvTitle;
    @BindView(R.id.btn_retry)
    View btnRetry;
    @BindView(R.id.btn_retry2)
    View btnRetry2;
    @BindView(R.id.tv_rule)
    View tvRule;
    @BindView(R.id.tv_nav_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.dwv_content)
    protected DWebView dWebView;
    @BindView(R.id.pb_wait)
    ProgressBar progressBar;
    @BindView(R.id.hybrid_error)
    View hybridError;
    @BindView(R.id.rl_nav_root)
    View rlNavRoot;
    /**
     * The activity's content frame; the chrome client adds full-screen video views here, on top of
     * the normal layout.
     */
    FrameLayout flRoot;
    /**
     * Read from the intent in initData, and the screen finishes when it is missing; most later
     * code uses it without a null check.
     */
    private WebViewParams webViewParams;
    /**
     * Pending file-input callbacks from the page, answered either with a result or with null by
     * clearCallBackStatus; each is nulled after use so it is never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Fixed path in the external cache that the camera writes to for file inputs; each new capture
     * overwrites the previous one.
     */
    private String cameraFilePath;
    /**
     * Created on the first file-chooser request and shown again on later ones.
     */
    private ChoosePhotoTypeDialog choosePhotoTypeDialog;
    /**
     * Bridge completion for the current single-photo request; it is completed with the upload
     * result and then nulled, so a later upload cannot answer an earlier request.
     */
    private CompletionHandler<String> getSinglePhotoHandler;
    /**
     * Capture launcher that returns a preview Bitmap; it swaps the built intent for a plain
     * capture intent carrying a camera-facing extra, and serves photo type 1 in
     * getSinglePhotoFromCamera.
     */
    private ActivityResultLauncher<Void> takePhotoFront = registerForActivityResult(new ActivityResultContracts.TakePicturePreview() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @Nullable Void input) {
            Intent intent = super.createIntent(context, input);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            return intent;
        }
    }, bitmap -> {
        // A null bitmap (capture cancelled) sends nothing, and the stored handler stays pending.
        if (bitmap != null) {
            showWaitingDialog();
            // The upload is authorised with the auth_code from the params; on success the returned
            // string is handed to the page's pending bridge call.
            BitmapUploader.Companion.upload(bitmap, new BitmapUploader.UploadCallback() {
                @Override
                public void onSuccess(@NotNull String result) {
                    if(getSinglePhotoHandler != null){
                        getSinglePhotoHandler.complete(result);
                        getSinglePhotoHandler = null;
                    }
                    dismissWaitingDialog();
                }

                @Override
                public void onError(@NotNull Throwable e) {
                    // On failure the handler is not completed; only a toast is shown and the wait
                    // dialog closed.
                    LoginErrorToaster.showLoginErrorDefault();
                    dismissWaitingDialog();
                }
            }, webViewParams.auth_code);
        }
    });
    /**
     * Same upload path as takePhotoFront, but with the default capture intent; used for photo type
     * 2 and for the take-photo choice in the bridge dialog.
     */
    private ActivityResultLauncher<Void> takePhoto = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), bitmap -> {
        if (bitmap != null) {
            showWaitingDialog();
            BitmapUploader.Companion.upload(bitmap, new BitmapUploader.UploadCallback() {
                @Override
                public void onSuccess(@NotNull String result) {
                    if(getSinglePhotoHandler != null){
                        getSinglePhotoHandler.complete(result);
                        getSinglePhotoHandler = null;
                    }
                    dismissWaitingDialog();
                }

                @Override
                public void onError(@NotNull Throwable e) {
                    LoginErrorToaster.showLoginErrorDefault();
                    dismissWaitingDialog();
                }
            }, webViewParams.auth_code);
        }
    });
    /**
     * Content picker filtered by the MIME type passed to launch; the chosen URI is decoded into a
     * full Bitmap before the same upload runs.
     */
    private ActivityResultLauncher<String> selectPhoto = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            showWaitingDialog();
            // try-with-resources closes the stream once decoding returns; the upload works from
            // the decoded bitmap, so closing the stream does not affect it.
            try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
                Bitmap cachedBitmap = BitmapFactory.decodeStream(imageStream);
                BitmapUploader.Companion.upload(cachedBitmap, new BitmapUploader.UploadCallback() {
                    @Override
                    public void onSuccess(@NotNull String result) {
                        if(getSinglePhotoHandler != null){
                            getSinglePhotoHandler.complete(result);
                            getSinglePhotoHandler = null;
                        }
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        LoginErrorToaster.showLoginErrorDefault();
                        dismissWaitingDialog();
                    }
                }, webViewParams.auth_code);
            } catch (IOException e) {
                dismissWaitingDialog();
            }
        }
    });
    /**
     * Cleared before each load or retry and set by onReceivedError; loadUrlFinished and
     * onReceivedTitle read it.
     */
    private boolean isError = false;
    /**
     * Matches only padded standard-alphabet Base64 whose length is a multiple of four, with at
     * least one group: "abcd" matches, while "abc" and the empty string do not.
     */
    private final Pattern BASE64_PATTERN = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    /**
     * Snapshot of the share view, captured by getWxSharedImg once the QR image has been filled in;
     * while it is null, saveImg builds it instead of saving.
     */
    private Bitmap bitmapFromView = null;

    /**
     * Each convenience overload fills a WebViewParams and delegates to start(Context,
     * WebViewParams); fields it does not set keep their defaults.
     */
    public static void start(Context context, String url) {
        WebViewParams webViewParams = new WebViewParams();
        webViewParams.url = url;
        start(context, webViewParams);
    }

    public static void start(Context context, String url, boolean hideNavi) {
        WebViewParams webViewParams = new WebViewParams();
        webViewParams.url = url;
        webViewParams.hideNavi = hideNavi;
        start(context, webViewParams);
    }

    public static void start(Context context, String url, String authcode, boolean hideNavi) {
        WebViewParams webViewParams = new WebViewParams();
        webViewParams.url = url;
        webViewParams.auth_code = authcode;
        webViewParams.hideNavi = hideNavi;
        start(context, webViewParams);
    }

    /**
     * This overload forces useTitlePriority to false, so a non-empty page title replaces the given
     * title once the page reports it.
     */
    public static void start(Context context, String url, String title, String subTitle) {
        WebViewParams webViewParams = new WebViewParams();
        webViewParams.url = url;
        webViewParams.title = title;
        webViewParams.subTitle = subTitle;
        webViewParams.useTitlePriority = false;
        start(context, webViewParams);
    }

    public static void start(Context context, String url, String title, boolean useTitlePriority, String subTitle) {
        WebViewParams webViewParams = new WebViewParams();
        webViewParams.url = url;
        webViewParams.title = title;
        webViewParams.subTitle = subTitle;
        webViewParams.useTitlePriority = useTitlePriority;
        start(context, webViewParams);
    }

    /**
     * A context that is not an Activity has no task to launch into, so NEW_TASK is added; the
     * extra key must match the one read in initData.
     */
    public static void start(Context context, WebViewParams webViewParams) {
        Intent intent = new Intent(context, HybridActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("EXTRA_WEB_VIEW_PARAMS", webViewParams);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_hybrid;
    }

    @Override
    protected void initView() {
        // Binding has to come before the WebView setup below, because dWebView is one of the bound
        // fields.
        ButterKnife.bind(this);
        flRoot = getWindow().getDecorView().findViewById(android.R.id.content);
        initWebViewSetting();
        initJavascriptObject(dWebView);

        flNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Retry clears isError first, so that the onPageFinished call after a successful reload
        // shows the page instead of the error view.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("getUrl===" + dWebView.getUrl());
                isError = false;
                dWebView.reload();
            }
        });
        // Second retry: with a network it goes back in history, or leaves the screen when there is
        // none, then swaps the error view for the WebView after 500 ms; without a network it
        // closes the screen.
        btnRetry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(HybridActivity.this)) {
                    onBackPressed();
                    if (hybridError != null) {
                        hybridError.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dWebView != null) {
                                    dWebView.setVisibility(View.VISIBLE);
                                }
                                if (hybridError != null) {
                                    hybridError.setVisibility(View.GONE);
                                }
                            }
                        }, 500);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Protected so that a subclass can register its own bridge object; it is registered with a
     * null namespace.
     */
    protected void initJavascriptObject(DWebView webView) {
        webView.addJavascriptObject(getTokenBridge(), null);
    }

    /**
     * Builds the bridge with two listeners: one for single-photo requests and one for sharing and
     * saving the share image.
     */
    protected Object getTokenBridge() {
        return new TokenBridge(this, dWebView, new GetPhotoListener() {
            @Override
            public void getSinglePhotoFromApp(final int photoType, CompletionHandler<String> handler) {
                getSinglePhotoHandler = handler;
                final ChoosePhotoTypeDialog choosePhotoTypeDialog = new ChoosePhotoTypeDialog(HybridActivity.this, new ChoosePhotoTypeDialog.PhotoTypeListener() {
                    @Override
                    public void onTakePhoto() {
                        EzmPermissionItem item = null;
                        switch (photoType) {
                            case 1:
                                item = EzmPermissionItem.CameraIdentity;
                                break;
                            case 2:
                                item = EzmPermissionItem.CameraEsInfo;
                        }
                        if (item != null) {
                            PermissionRequester.Companion.requestPermission(HybridActivity.this, item, new PermissionRequester.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Both photo types use the default launcher here, whereas
                                    // getSinglePhotoFromCamera uses the front-facing launcher for
                                    // type 1.
                                    takePhoto.launch(null);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onSelectPhoto() {
                        EzmPermissionItem item = null;
                        // Only type 2 may pick from the gallery; for type 1 the item stays null
                        // and the choice is ignored.
                        switch (photoType) {
                            case 2:
                                item = EzmPermissionItem.StorageEsInfo;
                        }
                        if (item != null) {
                            PermissionRequester.Companion.requestPermission(HybridActivity.this, item, new PermissionRequester.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    selectPhoto.launch("image/*");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                choosePhotoTypeDialog.setCancelable(true);
                choosePhotoTypeDialog.setCanceledOnTouchOutside(true);
                choosePhotoTypeDialog.show();

            }

            @Override
            public void getSinglePhotoFromAlbum(final int type, CompletionHandler<String> handler) {
                // The handler is stored before the permission prompt; for a type other than 2 it
                // remains stored but unused until another request replaces it.
                getSinglePhotoHandler = handler;

                EzmPermissionItem item = null;
                switch (type) {
                    case 2:
                        item = EzmPermissionItem.StorageEsInfo;
                }

                if (item != null) {
                    PermissionRequester.Companion.requestPermission(HybridActivity.this, item, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            selectPhoto.launch("image/*");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            }

            @Override
            public void getSinglePhotoFromCamera(final int type, CompletionHandler<String> handler) {
                // Unlike the other two entry points, this one stores the handler only after the
                // permission is granted, so a denied prompt leaves the previous handler in place.
                EzmPermissionItem item = null;
                switch (type) {
                    case 1:
                        item = EzmPermissionItem.CameraIdentity;
                        break;
                    case 2:
                        item = EzmPermissionItem.CameraEsInfo;
                }
                if (item != null) {
                    PermissionRequester.Companion.requestPermission(HybridActivity.this, item, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            getSinglePhotoHandler = handler;
                            // Type 1 uses the front-camera launcher; every other granted type uses
                            // the default one.
                            if (type == 1) {
                                takePhotoFront.launch(null);
                            } else {
                                takePhoto.launch(null);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

        }, new SharedWxListener() {
            @Override
            public void sharedWx(int type) {
                // joinPageUM is a value kept in MmkvStore; "meeting" or "mine" chooses which
                // analytics event comes before the share, and type 1 shares with scene 1 while any
                // other type uses scene 4.
                String joinPageUM = MmkvStore.getString("joinPageUM", "");
                if (type == 1) {
                    if (joinPageUM.equals("meeting")) {
                        SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "meeting_session");
                    } else if (joinPageUM.equals("mine")) {
                        SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "mine_session");
                    }
                    SetsController.INSTANCE.getAction().shareWechat(1, null);
                } else {
                    if (joinPageUM.equals("meeting")) {
                        SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "meeting_friendsCircle");
                    } else if (joinPageUM.equals("mine")) {
                        SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "mine_friendsCircle");
                    }
                    SetsController.INSTANCE.getAction().shareWechat(4, null);
                }
            }

            @Override
            public void saveImg() {
                // The first call without a snapshot only starts building it and then returns, so
                // the page has to call again once the capture is done.
                if (bitmapFromView == null) {
                    getWxSharedImg();
                    return;
                }
                String joinPageUM = MmkvStore.getString("joinPageUM", "");
                // The stored key is rewritten to a "_saveCode" value, so later share or save calls
                // no longer match "meeting" or "mine" and send no analytics event.
                if (joinPageUM.equals("meeting")) {
                    MmkvStore.putString("joinPageUM", "meeting_saveCode");
                    SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "meeting_saveCode");
                } else if (joinPageUM.equals("mine")) {
                    MmkvStore.putString("joinPageUM", "mine_saveCode");
                    SetsController.INSTANCE.getAction().onEventObject(HybridActivity.this, "mine_saveCode");
                }
                ImageSaver.INSTANCE.saveImage(HybridActivity.this, bitmapFromView, true);
            }
        });
    }

    /**
     * A missing view or an empty URL loads nothing and leaves the screen open.
     */
    private void loadUrl() {
        if (dWebView != null) {
            if (!TextUtils.isEmpty(webViewParams.url)) {
                isError = false;
                Logger.d("loadUrl===" + webViewParams.url);
                // When startMeeting takes the link over, this screen closes and no page is loaded.
                if (!startMeeting(webViewParams.url)) {
                    dWebView.loadUrl(webViewParams.url);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Loads the starting URL from the params again, not the current page, after clearing the back
     * history.
     */
    public void reloadUrl() {

        dWebView.clearHistory();

        dWebView.loadUrl(webViewParams.url);
    }

    /**
     * Returns true when the link was taken over (login opened or join started), so loadUrl
     * finishes the screen; returns false to let the WebView load it as a page.
     */
    private boolean startMeeting(String shortUrl) {
        boolean isJoin = false;
        if (!shortUrl.contains("meet/")) {
            return isJoin;
        }
        // The URL is split on every "meet/", and segments[1] is the text after the first marker:
        // ".../meet/abcd" gives "abcd", while ".../meet/" gives one segment and returns false.
        String[] segments = shortUrl.split("meet/");
        if (segments.length <= 1) {
            return isJoin;
        }
        String webinarCode = segments[1];
        //非base64格式
        byte[] decodeBytes = decodeBase64(webinarCode);
        // A code that is not Base64 is treated as an ordinary page URL.
        if (decodeBytes == null) {
            return isJoin;
        }
        String decodeUrl = new String(decodeBytes);
        Logger.d("startMeeting===decodeUrl:" + decodeUrl);
        // When not logged in, the login view opens and the link counts as handled; with no action
        // available the page is loaded normally.
        if (!EzmSDK.isLogin()) {
            if (SetsController.INSTANCE.getAction() != null) {
                SetsController.INSTANCE.getAction().openLoginView(this);
                return true;
            }
            return false;
        }
        // Decoded text that already carries rmid= joins directly; otherwise the raw code is sent
        // to the server, and its invitation link goes through the same joinMeeting path.
        if (decodeUrl.contains("rmid=")) {
            joinMeeting(decodeUrl, webinarCode);
        } else {
            MeetingApi.getWebinarInvitationLink(segments[1], new YsCallback<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoginErrorToaster.showLoginErrorDefault();
                }

                @Override
                public void onNext(BaseResponse response) {
                    if (response.succeed()) {
                        // response.data is cast to String; joinMeeting returns at once if that
                        // text has no rmid= part.
                        joinMeeting((String) response.data, webinarCode);
                    } else {
                        ToastUtils2.showMessage(response.msg);
                    }
                }
            });
        }
        // True is returned before the asynchronous join completes, so loadUrl finishes this screen
        // straight away.
        return true;
    }

    /**
     * Returns null for any input that does not match the pattern, so Base64.decode only ever sees
     * well-formed padded text.
     */
    private byte[] decodeBase64(String input) {
        Matcher matcher = BASE64_PATTERN.matcher(input);
        if (matcher.matches()) {
            byte[] decodeBytes = Base64.decode(input, Base64.DEFAULT);
            return decodeBytes;
        }
        return null;
    }

    private void joinMeeting(String decodeUrl, String webinarCode) {

        if (!decodeUrl.contains("rmid=")) {
            return;
        }
        // the room id is carried in the rmid query parameter
        String room_id = "";
        // Query-style text is split on '&'. For "a=1&rmid=42&b=2" the segment "rmid=42" yields
        // room_id "42"; if several segments contain rmid=, the last one wins.
        String[] segments = decodeUrl.split("&");

        for (String segment : segments) {
            if (segment.contains("rmid=")) {
                room_id = segment.substring(segment.indexOf("=") + 1);
            }
        }
        Logger.d("joinMeeting===room_id:" + room_id);
        // The room details are fetched by id; on success the room page opens with the room number,
        // the host account and the original webinar code.
        MeetingApi.getHyperLinkMeeting(room_id, new YsCallback<BaseResponse<HyperLinkMeetBean>>() {
            @Override
            public void onNext(BaseResponse<HyperLinkMeetBean> response) {
                if (response.succeed()) {
                    HyperLinkMeetBean data = response.data;
                    String room_no = data.getRoom().getNo();
                    String hostAccId = data.getConf().getAccount_id();
                    RoomParam roomParam = new RoomParam();
                    roomParam.setRoomNo(room_no);
                    roomParam.setInviterAccId(hostAccId);
                    roomParam.setWebinarCode(webinarCode);
                    EzmHelper.getInstance().openRoomPage(roomParam, null);
                } else {
                    String msg = response.msg;
                    if (msg != null) {
                        ToastUtils2.showMessage(msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.d("joinMeeting===onError:" + e.getMessage());
                ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_unavailable);
            }
        });
    }

    @Override
    protected void initData() {
        // The camera temp path is fixed here before the params are read, because the file
        // chooser's camera option writes to it.
        cameraFilePath = getExternalCacheDir().getAbsolutePath() + "/temp.jpg";
        // Missing params finish the screen, and none of the setup below runs.
        webViewParams = getIntent().getParcelableExtra("EXTRA_WEB_VIEW_PARAMS");
        if (webViewParams == null) {
            finish();
            return;
        }
        //生成分享素材
        if (webViewParams.url.equals(AppSettings.buildRecommendUrl())) {
            getWxSharedImg();
        }
        // FLAG_SECURE blocks screenshots of this window; an MtScreenShotPermissionEvent can later
        // change it.
        if (webViewParams.secureFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The subtitle is shown only when a title is also present.
        if (!TextUtils.isEmpty(webViewParams.title)) {
            tvTitle.setText(webViewParams.title);
            if (!TextUtils.isEmpty(webViewParams.subTitle)) {
                tvSubTitle.setText(webViewParams.subTitle);
                tvSubTitle.setVisibility(View.VISIBLE);
            }
        }
        if (webViewParams.hideNavi) {
            rlNavRoot.setVisibility(View.GONE);
        } else {
            rlNavRoot.setVisibility(View.VISIBLE);
        }
        loadUrl();
        // The rule link opens another instance of this activity on the rule URL.
        tvRule.setOnClickListener(view -> {
            SetsController.INSTANCE.getAction().onEventObject(this, "points_rule");
            start(this, AppSettings.buildIntegralRuleUrl());
        });
    }

    private void initWebViewSetting() {
        // The user-agent suffix tells the page which app variant and version is running: the
        // default agent, a variant name such as mt chosen by package checks, and the version code.
        String name = "mt";
        if (MeetingCopyUtil.isMoaPackage()) {
            name = "moa-cn";
        } else if (MeetingCopyUtil.isMoaIntlPackage()) {
            name = "moa-intl";
        }
        WebSettings settings = dWebView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + ";EzvizRtc/" + name + ";appVersion/" + SystemUtils2.getAppVersionCode(this));
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //设置编码方式
        settings.setDefaultTextEncodingName("UTF-8");
        // File and content URL access is off, so the page reaches native features only through the
        // bridge object.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // Compatibility mode lets an HTTPS page load some HTTP subresources.
        dWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Media may start without a user gesture, which in-page audio or video may need.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 设置dom自动存储
        settings.setDomStorageEnabled(true);
        //支持缩放，默认为true
        settings.setSupportZoom(true);
        //设置内置缩放控件，不然不显示缩放按钮
        settings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);

        // The WebView client drives isError and page-finish handling; the chrome client handles
        // file inputs, titles, progress and full-screen video.
        dWebView.setWebViewClient(new HybridWebViewClient());
        dWebView.setWebChromeClient(new HybridWebChromeClient());
    }

    /**
     * On error the WebView is hidden and the error view shown at once; on success the swap back
     * waits 500 ms. In both cases BridgeEventHandler is told the page has loaded.
     */
    private void loadUrlFinished() {
        if (isError) {
            if (dWebView != null) {
                dWebView.setVisibility(View.GONE);
            }
            if (hybridError != null) {
                hybridError.setVisibility(View.VISIBLE);
            }
        } else {
            if (hybridError != null) {
                hybridError.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dWebView != null) {
                            dWebView.setVisibility(View.VISIBLE);
                        }
                        if (hybridError != null) {
                            hybridError.setVisibility(View.GONE);
                        }
                    }
                }, 500);
            }
        }
        BridgeEventHandler.Companion.onPageLoaded();
    }

    /**
     * Answers any pending file-input callback with null; the WebView waits for an answer before it
     * starts another file chooser, so this keeps the page's file input usable after a cancel or
     * failure.
     */
    public void clearCallBackStatus() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private void requestChooseDialog(WebChromeClient.FileChooserParams fileChooserParams) {
        showChoosePhotoTypeDialog(fileChooserParams);
    }

    /**
     * Each option requests its own permission first; a cancel at the dialog or at the permission
     * prompt answers the page with null.
     */
    private void showChoosePhotoTypeDialog(WebChromeClient.FileChooserParams fileChooserParams) {
        if (choosePhotoTypeDialog == null) {
            choosePhotoTypeDialog = new ChoosePhotoTypeDialog(this, new ChoosePhotoTypeDialog.PhotoTypeListener() {
                @Override
                public void onCancel() {
                    clearCallBackStatus();
                }

                @Override
                public void onTakePhoto() {

                    // The camera writes the full-size image to cameraFilePath through the
                    // FileProvider authority packageName + ".fileprovider", which must match the
                    // app's declared provider.
                    PermissionRequester.Companion.requestPermission(HybridActivity.this, EzmPermissionItem.CameraIdentity, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            //调用系统相机
                            Uri imageUri = FileProvider.getUriForFile(HybridActivity.this, getPackageName() + ".fileprovider", new File(cameraFilePath));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
                        }

                        @Override
                        public void onCancel() {
                            clearCallBackStatus();
                        }
                    });
                }

                @Override
                public void onSelectPhoto() {
                    PermissionRequester.Companion.requestPermission(HybridActivity.this, EzmPermissionItem.StorageIdentityCert, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            //调用系统相册
                            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            choosePictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            choosePictureIntent.putExtra("return-data", true);
                            //网页要求多选时允许选择多张图片
                            if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                                choosePictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            }
                            startActivityForResult(Intent.createChooser(choosePictureIntent, "选择图片"), FILE_CHOOSER_RESULT_CODE);
                        }

                        @Override
                        public void onCancel() {
                            clearCallBackStatus();
                        }
                    });
                }

            });
            choosePhotoTypeDialog.setCancelable(true);
            choosePhotoTypeDialog.setCanceledOnTouchOutside(true);
        }
        choosePhotoTypeDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK (for example a cancel) answers pending callbacks with null.
        if (resultCode != RESULT_OK) {
            clearCallBackStatus();
            return;
        }
        Uri result = null;
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                try {
                    // With nothing pending, the result is stale and is dropped.
                    if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
                    // resultCode is already OK at this point, so only a null data intent gives a
                    // null result.
                    result = data == null || resultCode != RESULT_OK ? null :
                            data.getData();
                    // The array callback takes priority; the single-URI callback is used only when
                    // it is the one pending.
                    if (mUploadCallbackAboveL != null) {
                        onActivityResultAboveL(data);
                    } else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    clearCallBackStatus();
                }
                break;
            case FILE_CAMERA_RESULT_CODE:
                // When the camera returns no data URI, the file written to cameraFilePath is
                // reported instead.
                result = data == null || data.getData() == null ? Uri.fromFile(new File(cameraFilePath)) : data.getData();
                doCallBack(result);
                break;
            default:
                break;
        }

    }

    /**
     * Trace: clip data with 3 items and no data string gives 3 URIs; a data string present gives a
     * one-URI array that replaces the clip list; a null intent gives null.
     */
    private void onActivityResultAboveL(Intent intent) {
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Only reached when mUploadCallbackAboveL is set, which onActivityResult checks before the
        // call.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private void doCallBack(Uri uri) {
        // A null URI returns without answering, so the callbacks stay pending.
        if (uri == null) return;
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    /**
     * Forwards each bridge response to the page's onMessage handler as JSON, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtBridgeResponseEvent event) {
        dWebView.callHandler("onMessage", new Object[]{JsonUtils.toJson(event.response)}, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtScreenShotPermissionEvent event) {
        if (event.hasScreenShotPermission) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the activity stops its extra processing while the
        // screen is hidden.
        dWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dWebView.onResume();
        // Every resume, including the first one, asks the page to refresh through its refreshPage
        // handler.
        dWebView.callHandler("refreshPage");
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and nulled before super, and the view callbacks above check for
        // null before using it.
        if (dWebView != null) {
            dWebView.clearHistory();
            dWebView.destroy();
            dWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Not just a query: when there is history it also navigates back.
     */
    private boolean canGoBack() {
        if (dWebView != null && dWebView.canGoBack()) {
            dWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back walks through the page history first and leaves the screen only when there is none.
        if (!canGoBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Two chained requests run here: the first, keyed by account id, returns a string that is
     * passed to the second, which returns the QR image. The share view is then filled in and
     * captured 100 ms later into bitmapFromView.
     */
    private void getWxSharedImg() {
        MeetingApiHelper.getWechatPersonInfo("referrer_account_id=" + EzmHelper.getInstance().getAccountId(), new YsCallback<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                if (response.succeed()) {
                    MeetingApiHelper.getWxaCode(response.data.toString(), new YsCallback<BaseResponse<SaveWxCodeData>>() {
                        @Override
                        public void onNext(BaseResponse<SaveWxCodeData> response) {
                            if (response.succeed()) {
                                // The response may arrive after the screen has closed, so view
                                // work is skipped in that case.
                                if (!isFinishing() && !isDestroyed()) {
                                    String imgBase = response.data.getQrCodeUrl();
                                    // qrCodeUrl holds Base64 image bytes, which are decoded
                                    // straight into a Bitmap rather than fetched.
                                    byte[] decodedString = Base64.decode(imgBase, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    View shareView = findViewById(R.id.save_wx_img);
                                    ImageView qrCode = shareView.findViewById(R.id.wx_dialog_code);
                                    TextCircleImageView avatar = shareView.findViewById(R.id.wx_dialog_avatar);
                                    TextView name = shareView.findViewById(R.id.wx_dialog_name);
                                    TextView introduce = shareView.findViewById(R.id.wx_dialog_introduce);
                                    qrCode.setImageBitmap(decodedByte);
                                    name.setText(EzmHelper.getInstance().getAccountData().account.nickname);
                                    // The intro text is built with two bold spans and an extra
                                    // colour span on the last part. Span offsets are the builder
                                    // length before and after each append; for example, a prefix
                                    // of length n followed by a 9-character part makes the first
                                    // bold span cover n to n+9.
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append("我正在使用云见视频会议，不限时长，单会议支持2000人，");
                                    int boldStart = builder.length();
                                    builder.append("视频会议基础服务 ");
                                    int boldEnd = builder.length();
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    int boldStart2 = builder.length();
                                    builder.append("永久免费");
                                    int boldEnd2 = builder.length();
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), boldStart2, boldEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6401")), boldStart2, boldEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    introduce.setText(builder);
                                    // The avatar is cleared first so an older image cannot remain;
                                    // without a portrait URL the view shows the nickname instead.
                                    avatar.setImageDrawable(null);
                                    String imgUrl = EzmHelper.getInstance().getAccountData().account.getPortrait();
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        Glide.with(HybridActivity.this).load(imgUrl).into(avatar);
                                    } else {
                                        avatar.setText(EzmHelper.getInstance().getAccountData().account.nickname);
                                    }

                                    // The capture is delayed by 100 ms to give the views time to
                                    // lay out the new content. The timer thread cancels itself
                                    // after one run and posts the capture to the UI thread,
                                    // because views may only be touched there.
                                    Timer timer = new Timer();
                                    TimerTask timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            runOnUiThread(() -> bitmapFromView = ImageSaver.INSTANCE.captureView(shareView));
                                        }
                                    };
                                    timer.schedule(timerTask, 100L);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_unavailable);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_unavailable);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 100, a granted permission retries the save with the current snapshot; a
        // denial shows a message instead.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSaver.INSTANCE.saveImage(HybridActivity.this, bitmapFromView, true);
            } else {
                ToastUtils2.showMessage("设备无存储权限，保存失败");
            }
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Intercepts tel: links and the app's own custom scheme; every other URL loads in the WebView.
     */
    private class HybridWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // tel: links open here with ACTION_VIEW, whereas the String overload below uses
            // ACTION_DIAL.
            if (request.getUrl().toString().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                startActivity(intent);
                return true;
            }
            // The custom scheme is limited to this app's package; when no activity in the app
            // handles it, false lets the WebView try to load it itself.
            if (TextUtils.equals(request.getUrl().getScheme(), "ezvizmt")) {
                Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
                jumpIntent.setData(request.getUrl());
                jumpIntent.setPackage(getPackageName());
                if (jumpIntent.resolveActivity(getPackageManager()) == null) {
                    return false;
                }
                startActivity(jumpIntent);
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                return true;
            }
            if (TextUtils.equals(uri.getScheme(), "ezvizmt")) {
                Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
                jumpIntent.setData(uri);
                jumpIntent.setPackage(getPackageName());
                if (jumpIntent.resolveActivity(getPackageManager()) == null) {
                    return false;
                }
                startActivity(jumpIntent);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadUrlFinished();
        }

    }

    public class HybridWebChromeClient extends WebChromeClient {
        /**
         * The current full-screen view and its callback; a non-null customView means a full-screen
         * session is active.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second full-screen request while one is already shown is refused immediately.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customView.setBackgroundColor(getResources().getColor(R.color.ezm_black));
            flRoot.addView(customView);
            customViewCallback = callback;
            dWebView.setVisibility(View.GONE);

            // Full screen forces landscape; hiding always returns to portrait, whatever the
            // orientation was before.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible even when there is no custom view to remove.
            dWebView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            flRoot.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 摄像头、麦克风只授给SDK自己主机上的页面，其他页面一律拒绝
                    if (TokenBridge.isSdkPage(String.valueOf(request.getOrigin()))) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (isError && !TextUtils.isEmpty(webViewParams.title)) {
                tvTitle.setText(webViewParams.title);
            } else if (!webViewParams.useTitlePriority && !TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else if (!TextUtils.isEmpty(webViewParams.title)) {
                tvTitle.setText(webViewParams.title);
            }
            if (tvTitle.getText().toString().equals("积分与兑换")) {
                tvRule.setVisibility(View.VISIBLE);
            } else {
                tvRule.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            clearCallBackStatus();
            mUploadCallbackAboveL = filePathCallback;
            requestChooseDialog(fileChooserParams);
            return true;
        }

    }
}
