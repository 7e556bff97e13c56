/*
 * Handles JPush broadcasts by their action. A registration id goes to CommonUtil.updatePushId. A
 * custom message is read and logged on a ThreadPoolExeManager worker. A received notification's
 * extra string is passed to a new JPushModule through setMessage, and an opened notification's
 * extra string goes to the static myCallback. Before any of this, printBundle renders every extra
 * into the log. initToast separately builds a top banner view with its window params, a slide-in
 * animation and four slide-out and removal paths: the close button, the clear icon, any touch, and
 * a 3 s timer.
 */
package com.hikvision.mylibrary.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.mylibrary.JPushModule;
import com.hikvision.mylibrary.ui.thread.ThreadPoolExeManager;
import com.hikvision.mylibrary.ui.utillib.CommonUtil;
import com.hikvision.ymlibrary.R;
import com.taobao.weex.bridge.JSCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static String TAG = "返回数据";
	/**
	 * An opened notification is passed to it only when it has been assigned; otherwise the
	 * opened branch skips it. It is shared by all receiver instances.
	 */
	public static JSCallback myCallback;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "JPushReceiver onReceive");
		Log.e(TAG, "onReceive: intent.getExtras() =" + intent.getExtras() + " intent.getAction() =" + intent.getAction());
		if (null != intent && null != context){
			Bundle bundle = intent.getExtras();
			Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){
				CommonUtil.updatePushId(context,bundle.getString("cn.jpush.android.REGISTRATION_ID"));
			}else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
				// Only the custom-message branch moves work off the calling thread. The Runnable
				// captures the bundle, and the message text is only logged.
				ThreadPoolExeManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							String pushmsg = bundle.getString("cn.jpush.android.MESSAGE");
							Log.e(TAG, "ACTION_MESSAGE_RECEIVED pushmsg-->" + pushmsg);
						} catch (Exception e) {
							bundle.getString("cn.jpush.android.MESSAGE");
						}
					}
				});

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.e(TAG, "ACTION_NOTIFICATION_RECEIVED 通知栏消息：");
				String pushExtra = bundle.getString("cn.jpush.android.EXTRA");
				bundle.getString("cn.jpush.android.ALERT");
				JPushModule jPushModule = new JPushModule();
				jPushModule.setMessage(pushExtra);
				Log.e(TAG, "ACTION_NOTIFICATION_RECEIVED JPush消息：" + pushExtra);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.e(TAG, "ACTION_NOTIFICATION_OPENED");
				if (myCallback != null) {
					// invokeAndKeepAlive, unlike invoke, keeps the Weex callback usable, so each
					// later opened notification reaches the same callback.
					myCallback.invokeAndKeepAlive(bundle.getString("cn.jpush.android.EXTRA"));
				}
			}

		}
	}

	/**
	 * Builds one log line per extra. NOTIFICATION_ID and CONNECTION_CHANGE are read with getInt
	 * and getBoolean to match their types. The EXTRA JSON is expanded into one line per JSON key;
	 * for example, {"a":"1","b":"2"} gives [a - 1] and [b - 2]. An empty EXTRA or invalid JSON
	 * adds no line and only logs. Every other key uses bundle.get.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.e(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					while (it.hasNext()){
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}

	private void initToast(Context context,String toastText){
		 final View mView;
		 WindowManager mWindowManager;
		WindowManager wm=(WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager = wm;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();


		PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as
		// the lock is acquired.
		PowerManager.WakeLock  mWakelock = pm. newWakeLock(PowerManager. SCREEN_DIM_WAKE_LOCK|PowerManager. ACQUIRE_CAUSES_WAKEUP, "target");
		mWakelock.acquire();


		LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
		mView = inflater.inflate(R.layout.toast_xml, null);

		final int height_dp = 50;
		// Converts 50 dp to pixels, rounding to the nearest pixel: at density 3.0, 3.0 * 50 + 0.5
		// = 150.5, which is cast to 150.
		params.height = (int) ((context.getResources().getDisplayMetrics().density) * height_dp + 0.5f);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.dimAmount = 0.9f;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.y = 0;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		// The flags that end up set are NOT_FOCUSABLE and NOT_TOUCH_MODAL: the window takes no key
		// focus, and touches outside its bounds go to the windows behind it.
		params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.TOP;

		// Starts the view 700 px above its resting place and slides it down to 0 over 500 ms;
		// every dismissal path reverses this back to -700.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mView, "translationY",-700f,0f);
		animator1.setDuration(500);
		animator1.start();

		TextView tv_toast = (TextView) mView.findViewById(R.id.text);
		ImageView iv_clear = (ImageView) mView.findViewById(R.id.iv_clear);
		Button btn_close = (Button) mView.findViewById(R.id.btn_close);
		tv_toast.setText(toastText);
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the banner at once, skipping the slide-out that the other paths play.
				mWindowManager.removeViewImmediate(mView);
			}
		});

		// Even an empty listener marks the root as clickable, so the root consumes taps itself.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Runs on every touch event of the button, not only on a finished tap, so each event
		// starts another 300 ms slide-out that ends in removeView. The catch absorbs the exception
		// removeView throws for a view that is no longer attached. Returning false leaves the
		// button's normal handling in place.
		btn_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "translationY", 0f, -700f);
				animator.setDuration(300);
				animator.start();
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						try {
							mWindowManager.removeView(mView);
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				return false;
			}
		});
		// The switch only records positions. Whatever the action, the same slide-out and removal
		// follows, so the first ACTION_DOWN on the banner already starts dismissing it.
		mView.setOnTouchListener(new View.OnTouchListener() {
			private float mTouchStartX;
			private float mTouchStartY;
			private float x;
			private float y;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						x = event.getX();
						y = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						break;
				}

				ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "translationY", 0f, -700f);
				animator.setDuration(300);
				animator.start();
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						try {
							mWindowManager.removeView(mView);
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				return false;
			}

		});
		// Handler() binds to the looper of the thread that calls initToast. After 3000 ms the
		// banner slides out and is removed, and the catch covers the case where a touch or the
		// button already removed it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "translationY", 0f, -700f);
				animator.setDuration(300);
				animator.start();
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						try {
							mWindowManager.removeView(mView);
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
			}
		}, 3000);
	}
}
