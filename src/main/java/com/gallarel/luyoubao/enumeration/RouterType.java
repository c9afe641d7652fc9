package com.gallarel.luyoubao.enumeration;

/**
 * Supported router brands; TYPE_NONE marks an unsupported router.
 */
public enum RouterType {
    TYPE_NONE,        //不支持
    TYPE_TPLINK,      //TP-LINK
    TYPE_XIAOMI,      //小米
    TYPE_360,         //360
    TYPE_DLINK,       //友讯
    TYPE_TOTOLINK,    //toto
    TYPE_NETCORE,     //磊科
    TYPE_NETGEAR,     //网件
    TYPE_MERCURY,     //水星
    TYPE_HIWIFI,      //极路由
    TYPE_HUAWEI,      //华为
    TYPE_FAST,        //迅捷
    TYPE_BAIDU,       //百度
    TYPE_ASUS,        //华硕
    TYPE_XUNJIE,      //讯捷
    TYPE_FEIXUN,      //斐讯
    TYPE_SIKE,        //诗珂
    TYPE_BAFALUO,     //巴法洛
    TYPE_JCG,         //JCG
    TYPE_BLINK,       //擎天智联
    TYPE_TENDA,       //腾达
    TYPE_LUCI,        //LUCI
    TYPE_BROADCOM,    //博通
    TYPE_XCLOUD,      //钻石云
    TYPE_LINKSYS,     //领势
    TYPE_GARGOYLE,
    TYPE_TOMATO,      //蕃茄
    TYPE_MATRIX,      //母舰
}
