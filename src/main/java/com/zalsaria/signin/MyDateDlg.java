/*
 * Dialog holding a DatePicker that starts on a day-month-year string, or on 19 November 1990 when
 * the string is empty. Each change is posted back as a MSG_SIGN_UPDATEBIRTHDAY message to the
 * handler it was given.
 */
package com.zalsaria.signin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;

import com.zalsaria.holypi.R;

public class MyDateDlg extends Dialog {
	private Context context = null;
	private DatePicker datepicker = null;
	private Handler mHandler = null;
	private String strdate = "";

	/**
	 * Every constructor only stores the handler and the starting date; the picker itself is set up
	 * later, in onCreate.
	 */
	public MyDateDlg(Context context, int theme, Handler handler, String strdate) {
		super(context, theme);
		init(context, handler, strdate);
	}

	public MyDateDlg(Context context, Handler handler, String strdate) {
		super(context);
		
		init(context, handler ,strdate);
	}

	protected MyDateDlg(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, Handler handler, String strdate) {
		super(context, cancelable, cancelListener);
		
		init(context, handler, strdate);
	}
	
	private void init(Context context, Handler handler, String strdate) {
		this.context = context;
		this.mHandler = handler;
		this.strdate = strdate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dlg);
		initUI();
	}

	/**
	 *<br/> 函数名称             ：initUI
	 *<br/> 功能描述             ：初始化界面组件
	 *<br/> 参数说明(参数类型)   ：无
	 *<br/> 返回值(返回值类型)   ：无
	 *<br/> 异常                 ：无
	 *<br/> 嵌套调用             : 无
	 */
	private void initUI() {
		datepicker = (DatePicker)findViewById(R.id.datePicker1);
		String strDay   = "";
		String strMonth = "";
		String strTemp  = "";
		String strYear  = "";
		int year    = 1990;
		int month   = 10;
		int day     = 19;
		int index   = 0;
		
		// Expects "day-month-year", split at the first two hyphens: "19-11-1990" gives day "19",
		// then temp "11-1990", then month "11" and year "1990".
		if(this.strdate.length() != 0) {
			index = this.strdate.indexOf('-');
			strDay = String.copyValueOf(this.strdate.toCharArray(), 0, index);
			strTemp = String.copyValueOf(this.strdate.toCharArray(), index+1, this.strdate.length()-index - 1);
			index = strTemp.indexOf('-');
			strMonth = String.copyValueOf(strTemp.toCharArray(), 0, index);
			strYear = String.copyValueOf(strTemp.toCharArray(),index+1, strTemp.length() - index - 1);
		
			year = Integer.parseInt(strYear);
			// DatePicker months count from 0, so month 11 becomes 10.
			month = Integer.parseInt(strMonth) - 1;
			day = Integer.parseInt(strDay);
		}
		datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Formats back in the same day-month-year order without zero padding, so the text
				// parses again when the dialog is reopened; 5 January 2000 becomes "5-1-2000".
				String strdate = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
				Message msg = mHandler.obtainMessage();
				msg.what = SigninActivity.MSG_SIGN_UPDATEBIRTHDAY;
				msg.obj = strdate;
				mHandler.sendMessage(msg);
			}
		} );	
	}
	
}
