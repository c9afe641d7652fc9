package com.gallarel.luyoubao.enumeration;

/**
 * Kinds of setting values, each matched to an input widget.
 */
public enum DataTypeClass {
    ENUM,//下拉列表
    BOOL,//开关
    INT,//整形数字
    STRING,//字符串
    FLOAT,//浮点型数
    SET,//网址
    PASSWORD//密码
}
