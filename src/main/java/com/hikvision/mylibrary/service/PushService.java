/*
 * Subclasses JPush's JCommonService unchanged, adding no members.
 */
package com.hikvision.mylibrary.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
