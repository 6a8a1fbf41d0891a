/*
 * Runs a match session screen around a Matchpage view, with start, end and result buttons. Link
 * state arrives as messages on the static handler: while disconnected both buttons look disabled,
 * and a break during a session ends it. Start needs a link and no running session; it saves the
 * three speech flags, turns them off, raises is_startStatistics and starts the view. End puts the
 * flags back, stores them in the shared settings and ends the view. The result button then opens
 * the current game records in another screen.
 */
package com.zalsaria.uipage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalsaria.gamedata.GameDataShow;
import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.matchpage.Matchpage;

public  class MoretimesPager extends Activity
{
	/**
	 * Codes that other code posts to mHandler when the link drops or comes up.
	 */
	public static final int MY_MSG_BLUE_BROKEN = 0x1001;
	public static final int MY_MSG_BLUE_CONNECTED = 0x1005 ;
	private static final int SETVLUE_UI = 0x10001 ;
	/**
	 * Static so link events can reach the live screen; each onCreate replaces it, binding it to
	 * the looper of the thread that creates it.
	 */
	public 	static Handler mHandler = null ;
	/**
	 * True only from a start until end, link loss or destroy.
	 */
	public static boolean is_startStatistics = false ;
	
	private Matchpage matchPage = null;
	private FrameLayout bottomLayout = null ;
	private Context context = null ;
	
	private Button btnStart = null ;
	private Button btnEnd  = null ;
	private Button btnResult = null ;
	
	/**
	 * True while a session runs.
	 */
	private boolean bStart = false ;
	private FrameLayout layoutResult = null ;
	/**
	 * Follows the last link message and starts false, so the buttons do nothing until a connected
	 * message arrives.
	 */
	private boolean bConnect = false ;
	/**
	 * Copy of the speech flags taken at start, put back however the session stops.
	 */
	private boolean[] temp_speech_flags = new boolean[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.moretimes_show);
		
		context = this ;
		MyfindViewById( );
		
		mHandler = new Handler( ){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch( msg.what )
				{
				case MY_MSG_BLUE_BROKEN:
					// 设置UI
									
					bConnect = false ;
					if( btnStart != null )
					{
						
						btnStart.setBackgroundResource(R.drawable.start_end_3) ;
						btnStart.setTextColor( 0xffa0d6ef );
						
						btnEnd.setBackgroundResource(R.drawable.start_end_3) ;
						btnEnd.setTextColor( 0xffa0d6ef );
						
						// Losing the link mid-session ends the session, gives back the speech
						// flags saved at start and reveals the result button.
						if( bStart ){
							layoutResult.setVisibility( View.VISIBLE );
							matchPage.MyEnd( );
							bStart = false ;
							restoreSpeechFlags( );
						}						
					}

					break;
				case MY_MSG_BLUE_CONNECTED  :					
					bConnect = true ;
					if( btnStart != null )
					{					
						btnStart.setBackgroundResource(R.drawable.start_end_1) ;
						btnStart.setTextColor( 0xffffffff );
						
						btnEnd.setBackgroundResource(R.drawable.end_btn_styles) ;
						btnEnd.setTextColor( 0xffffffff );
					}
					break ;
				}
				
				super.handleMessage(msg);
			}		
		} ;
	}

	@SuppressLint("NewApi")
	public void MyfindViewById( )
	{
		matchPage = (Matchpage)findViewById( R.id.matchpage1 );
		// The match view takes three fifths of Common.height and the bottom bar one third.
		ViewGroup.LayoutParams params =  matchPage.getLayoutParams( );
		params.height = Common.height * 3 /5 ;
		params.width = Common.width ; 
		matchPage.setLayoutParams( params ); 
		
		 bottomLayout =  (FrameLayout)findViewById( R.id.mortimesLayoutid ) ;
		 params =  bottomLayout.getLayoutParams( );
		  params.height = Common.height  / 3 ;
		  bottomLayout.setLayoutParams(params);
		
			btnStart =  (Button)findViewById( R.id.start_btn_id );
			btnEnd  = (Button)findViewById( R.id.end_btn_id );
			btnResult = (Button)findViewById( R.id.result_btn_id );
			layoutResult = (FrameLayout)findViewById( R.id.result_btn_layout ); 
			
			 // Both buttons start in the disconnected look until a connected message arrives.
			 btnStart.setBackgroundResource(R.drawable.start_end_3 ) ;
			 btnStart.setTextColor( 0xffa0d6ef );
			
			 btnEnd.setBackgroundResource(R.drawable.start_end_3) ;
			 btnEnd.setTextColor( 0xffa0d6ef );
			 
			// The result button stays hidden until a session ends.
			if( bStart == false ){
				 layoutResult.setVisibility( View.INVISIBLE );
			}
			 
			 MyOnEventControler() ;	
			 
			 is_startStatistics = false ;
	}	
	
	@Override
	protected void onStop( ){
		super.onStop( );		
	}
	
	@Override
	protected void onDestroy() {
		// A session still running when the screen goes gives back the speech flags saved at start.
		if( bStart ){
			restoreSpeechFlags( );
		}
		if( matchPage != null ){
			matchPage.MyGC( );
		}
		
		super.onDestroy();
	}
	// Gives back the speech flags saved at start and ends the statistics of a session that
	// stopped without its end button.
	private void restoreSpeechFlags( )
	{
		for( int i=0 ; i<3 ; i ++ ){
			MainActivity.speech_flags[i] = temp_speech_flags[i];
		}
		is_startStatistics = false ;
	}
	public void MyOnEventControler( )
	{
		btnStart.setOnClickListener( new View.OnClickListener()
		{			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Start works only with a live link and no running session, so repeated taps do
				// nothing.
				if( bConnect && bStart == false )
				{
					bStart = true ;
					 btnStart.setBackgroundResource( R.drawable.start_end_3 ) ;
					 btnStart.setTextColor( 0xffa0d6ef );
					 if( layoutResult.getVisibility() != View.INVISIBLE ){
						 layoutResult.setVisibility( View.INVISIBLE );
					 }
					
					// 开始
						for( int i=0 ; i<3 ; i ++ ){
							// The flags are saved before being cleared so every stop path can
							// restore them.
							temp_speech_flags[i] = MainActivity.speech_flags[i] ;
							MainActivity.speech_flags[i] = false ;
						}
						is_startStatistics = true ;
						matchPage.MyStart( );
				}
			}
		} );
		
		
		btnEnd.setOnClickListener( new View.OnClickListener()
		{			
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// End needs both a live link and a running session.
				if( bConnect && bStart ){
					bStart   = false ;
					btnStart.setBackgroundResource(R.drawable.start_end_1) ;
					btnStart.setTextColor( 0xffffffff );
	
					
					for( int i=0 ; i<3 ; i ++ ){
						MainActivity.speech_flags[i] = temp_speech_flags[i];
					}
					// Each flag is stored under "speech_flags" followed by its index.
					SharedPreferences.Editor editor = MainActivity.shareConfing.edit( );
					for( int i=0 ;i<MainActivity.speech_flags.length ; i++ ){
						editor.putBoolean( "speech_flags" + i , MainActivity.speech_flags[i] );
						editor.commit( );		
					}
					
					is_startStatistics = false ;	
				
					matchPage.MyEnd( );
					// The result button shows only when the view reports a non-zero fKaluli.
					if( Matchpage.fKaluli != 0.0f )
					{
						layoutResult.setVisibility( View.VISIBLE );
					} 
				}
				
			}
		} );
		
		btnResult.setOnClickListener( new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				// A null record set means no game was kept, so a toast replaces the results
				// screen; otherwise the records go to GameDataShow as a Serializable extra under
				// "games".
				if( Matchpage.tb_CurrentGames == null )
				{
					Toast toast = Toast.makeText(context, "没有比赛计录" , 1000);
					toast.show( );
				}else {
					Intent intent = new Intent( );
					  intent.setClass( MoretimesPager.this, GameDataShow.class);
					  Bundle bundle = new Bundle( );	
						bundle.putSerializable( "games"  , Matchpage.tb_CurrentGames  );
						intent.putExtras( bundle );
						startActivity( intent ); 		
				}						
			}			
		} );
	}
}
