package com.privivel.util;

 /**
 * 公共控件回调
 */
public interface OnAreaPickerCallBack {
	//获取时间段
	void GetDate(String s, int type);
}
