package com.gallarel.luyoubao.enumeration;

/**
 * App lifecycle and page events.
 */
public enum EventType {
    APP_ACTIVIE,//激活
    APP_UNACTIVE,//未激活
    APP_CRASH,//崩溃
    APP_PAGE_OPEN,//页面打开
    APP_PAGE_HIDE//页面隐藏
}
