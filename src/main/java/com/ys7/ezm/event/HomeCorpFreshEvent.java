package com.ys7.ezm.event;

/**
 * 首页
 * 刷新公司列表
 */
public class HomeCorpFreshEvent {
}
