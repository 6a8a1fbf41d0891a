/*
 * Shows a title-less dialog that explains one forearm rotation exercise. onCreate inflates
 * dialog_explain, looks up its views, then fills in the texts and the picture. The exercise is
 * chosen by the static RotaryArm.num_page, read when the dialog is created. The context kept by
 * init is used to load the pictures.
 */
package com.zalsaria.myrotaryarm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaria.holypi.R;

public class MyExplainDlg extends Dialog{
	Context context;
	LinearLayout linearlayout_back;
	TextView txtv_theory;
	TextView txtv_measurement;
	TextView txt_inout;
	ImageView image_inout;
	
	public MyExplainDlg(Context context){
		super(context);
		init(context);
	}
	
	public MyExplainDlg(Context context,int theme){
		super(context,theme);
		init(context);
	}
	
	protected MyExplainDlg(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener){
		super(context,cancelable,cancelListener);
		init(context);
	}

	/**
	 * MyDrawUI uses the stored context to load the exercise pictures, so every constructor routes
	 * through here.
	 */
	private void init(Context context) {
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //利用这个语句来去掉标题
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explain);
        // Views can be looked up only after the layout is inflated, and MyDrawUI relies on them
        // being set, so this order cannot change.
        MyInitUI();
        
        //得到进入本页面的件号(是从哪个按钮点击而来的)
        MyDrawUI(RotaryArm.num_page);
        myAddEvent();
	}

	private void MyInitUI() {
		txt_inout = (TextView)findViewById(R.id.txt_inout);
		txtv_theory = (TextView)findViewById(R.id.txtv_theory);
    	txtv_measurement= (TextView)findViewById(R.id.txtv_measurement);
    	image_inout = (ImageView)findViewById(R.id.view_pic_inout);
    	
    	linearlayout_back = (LinearLayout)findViewById(R.id.linearlayout_back);
	}
	
	/**
	 * Pages 0 and 2 are inward (anticlockwise) rotation and 1 and 3 are outward (clockwise). Pages
	 * 0 and 1 are overhead with the racket face vertical, and 2 and 3 are low with it horizontal.
	 * Any other value leaves the views as the layout defines them.
	 */
	private void MyDrawUI(int numPage) {
   		switch(numPage)
		{
    		case 0:
    			txt_inout.setText("内旋 高手位");
    			txtv_theory.setText("高手位内旋，主要用于正手后场高吊杀。训练手臂、手腕的肌肉强度，强化内旋发力，增加击球速度与力量。");
    			txtv_measurement.setText("拍面垂直于地面90°，逆时针旋转球拍，注意拍杆平稳。");
    			image_inout.setBackground(context.getResources().getDrawable(R.drawable.pic_inup));
    			break;
  
    		case 1:
    			txt_inout.setText("外旋 高手位");
    			txtv_theory.setText("高手位外旋，主要用于反手后场高吊杀。训练手臂、手腕的肌肉强度，强化外旋发力，增加击球速度与力量。");
    			txtv_measurement.setText("拍面垂直于地面90°，顺时针旋转球拍，注意拍杆平稳。");
    			image_inout.setBackground(context.getResources().getDrawable(R.drawable.pic_outup));
    			break;
    			
    		case 2:
    			txt_inout.setText("内旋 低手位");
    			txtv_theory.setText("低手位内旋，主要用于正手前场挑球和接杀球。训练手臂、手腕的肌肉强度，强化内旋发力，增加击球速度与力量。");
    			txtv_measurement.setText("拍面平行于地面，逆时针旋转球拍，注意拍杆平稳。");
    			image_inout.setBackground(context.getResources().getDrawable(R.drawable.pic_indown));
    			break;
    			
    		case 3:
    			txt_inout.setText("外旋 低手位");
    			txtv_theory.setText("低手位外旋，主要用于反手前场挑球和接杀球。训练手臂、手腕的肌肉强度，强化外旋发力，增加击球速度与力量。");
    			txtv_measurement.setText("拍面平行于地面，顺时针旋转球拍，注意拍杆平稳。");
    			image_inout.setBackground(context.getResources().getDrawable(R.drawable.pic_outdown));
    			break;
    			
    		default:
   			
   				break;
		}
	}
	
    //先给返回按钮添加事件
    private void myAddEvent() {
    	linearlayout_back.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		}
    	});
 	}
}
