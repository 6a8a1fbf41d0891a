/*
 * Dialog that shows one message string in a text view, with a back button that cancels the dialog.
 */
package com.zalsaria.signin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaria.holypi.R;

public class MyErrorDlg extends Dialog {
	private Context context = null;
	private String  strThings = "";
	
	private TextView tvShowError = null;
	
	private Button btnBack = null;
	
	public MyErrorDlg(Context context, int theme, String strThings) {
		super(context, theme);
		init(context, strThings);
	}

	public MyErrorDlg(Context context, String strThings) {
		super(context);
		
		init(context, strThings);
	}

	protected MyErrorDlg(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, String strThings) {
		super(context, cancelable, cancelListener);
		
		init(context, strThings);
	}

	/**
	 * Only stores the text; eventUI puts it into the view after onCreate has inflated the layout.
	 */
	private void init(Context context, String strThings) {
		this.context = context;
		this.strThings = strThings;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.error_dlg);
		// initUI must run first, so that eventUI has views to fill and attach its listener to.
		initUI();
		eventUI();
	}
	
	private void initUI() {
		tvShowError = (TextView)findViewById(R.id.error_show_id);
		
		btnBack = (Button)findViewById(R.id.error_back_id);
	}
	
	private void eventUI() {
		tvShowError.setText(strThings);
		
		btnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MyErrorDlg.this.cancel();	
			}
		});
	}
	
}
