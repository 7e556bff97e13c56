/*
 * Empty subclass: all of its callback behavior is inherited unchanged from AbsWXCallbackActivity.
 */
package com.hikvision.hke.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
