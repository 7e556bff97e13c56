/*
 * Blank activity that closes itself as soon as its data step runs, with no exit animation. It can
 * be opened from a caller's context through start, which drops requests closer together than 300
 * ms, or from the SDK's context through launch. Every live instance is tracked, so finishAll can
 * close them all at once.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;

import butterknife.ButterKnife;

import com.pellalio.vcs.Logger;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.ui.base.YsBaseActivity;

/**
 * 空界面
 */
public class AirActivity extends YsBaseActivity {

    private static long lastLaunchTime = 0;

    /** AirActivity instances not yet destroyed; finishAll() closes them. */
    private static final java.util.List<AirActivity> alive = new java.util.ArrayList<>();

    public static void finishAll() {
        // Loops over a copy so that instances leaving alive in onDestroy cannot disturb the loop.
        for (AirActivity activity : new java.util.ArrayList<>(alive)) {
            activity.finish();
        }
    }

    public static void start(Context context){
        //两次启动的间隔太近，就不再执行
        if (System.currentTimeMillis() - lastLaunchTime < 300) {
            lastLaunchTime = System.currentTimeMillis();
            return;
        }
        lastLaunchTime = System.currentTimeMillis();
        Logger.d("[EzmSDK]AirActivity===start");
        Intent intent = new Intent(context,AirActivity.class);
        context.startActivity(intent);
    }

    public static void launch() {
        if(EzmSDK.getContext() == null)
            return;
        Intent intent = new Intent(EzmSDK.getContext(), AirActivity.class);
        // Starting an activity from a context that is not an activity requires a new task flag,
        // and launch cannot know what kind of context the SDK holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EzmSDK.getContext().startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        alive.add(this);
    }

    @Override
    protected void initData() {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        alive.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TOP_ACTIVITY = null;
    }
}
