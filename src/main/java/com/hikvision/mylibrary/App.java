package com.hikvision.mylibrary;

import android.app.Application;

/**
 * Holds the running Application for code that has no Context of its own. MyApplication sets it when it starts.
 */
public class App {
    public static Application INSTANCE;
}
