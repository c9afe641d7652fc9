package com.gallarel.luyoubao.model;

/**
 * 参数类别
 */
public enum DataTypeClass 
{
	/**
	 * Kinds of parameter value; each comment gives the form control it maps to.
	 */
	ENUM,			// 选项
	BOOL,			// 开关
	INT,			// 整型
	STRING,			// 字符串
	FLOAT,			// 浮点型
	SET,			// 集合
	PASSWORD;		// 密码
}
