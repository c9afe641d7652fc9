/*
 * Table change kinds a listener registers for: create, modify, delete as 0 to 2.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 表注册监听类型。
 */
public class TableAction {
    public static final int CREATE = 0;// 创建
    public static final int MODIFY = 1;// 修改
    public static final int DELETE = 2;// 删除
}
