/*
 * Shows up to 15 ranking rows read through RankingDAO and lets the user refresh them. onCreate
 * builds the row maps with getData and binds them to a list through RankSimpleAdapter. The refresh
 * button starts the spinning DrawSurfaceView and sends an update command to SyncService. The
 * outcome arrives as a message on mHandler, which on success rebuilds the same row list with
 * flushRank, and in either case shows a toast and stops the spinner.
 */
package com.zalsaria.userrank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsaria.appservice.SyncService;
import com.zalsaria.dao.RankingDAO;
import com.zalsaria.dao.Tb_Ranking;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserrankActivity extends Activity {
	/**
	 * Static handle set in onCreate, so code outside the activity can reach this instance and its
	 * public mHandler.
	 */
	public static UserrankActivity _this = null;
	public final static int MY_MSG_FLUSH = 4097;
	public final static int MY_MSG_FLUSH_FALSE = 4098;
	
	
	/**
	 * Index among the shown rows of the row whose email equals MainActivity.email; it stays -1
	 * until such a row is found and is not reset afterwards.
	 */
	public static int num_myself = -1;
	
	
	private Button btnBack = null;
	private Button btnFlush = null;
	private DrawSurfaceView flushButton = null;	
	private ListView lvRanklist = null;
	private RankSimpleAdapter adapter = null;
	private List<Map<String, Object>> listShowData = null;
	private Context context = null;
	
	ImageView framelayout_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userrank);
		this.context = this;
		UserrankActivity._this = this;
		init();
		event();
	}

	private void init(){
		btnBack = (Button) findViewById(R.id.userrank_back_id);
		btnFlush = (Button) findViewById(R.id.user_rank_flush_id);
		lvRanklist = (ListView) findViewById(R.id.rank_list_id);
		flushButton = (DrawSurfaceView) findViewById(R.id.drawSurfaceView1);
		
		framelayout_back = (ImageView) findViewById(R.id.framelayout_back);
		listShowData = getData();
		SimpleAdapter.ViewBinder viewbinder = new SimpleAdapter.ViewBinder(){
			@SuppressLint("NewApi") 
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Bitmaps bound to ImageViews become the view's background; returning false for
				// any other value leaves its binding to the adapter.
				if(( view instanceof ImageView)&& (data instanceof Bitmap)){
					view.setBackground(new BitmapDrawable((Bitmap)data));
					
					return true;
				}
				return false;
			}
		};
		    // Keys and view ids pair up by position, so "photo" binds to rankitem_photo_id and
		    // "rank_bg" to framelayout_back; both arrays must keep the same order.
		    adapter = new RankSimpleAdapter( this, listShowData, R.layout.ranklist_item,
            		new String[]{ "photo", "name", "kaluli", "speed", "numbers", "img_no", "txt_no","rank_bg"}, 
            		new int[]{R.id.rankitem_photo_id, R.id.rankitem_name_id, R.id.rankitem_kaluli_id, R.id.rankitem_speed_id, R.id.rankitem_numbers_id, R.id.rank_img_no, R.id.rank_txt_no,R.id.framelayout_back } );
            adapter.setViewBinder(viewbinder);
            lvRanklist.setAdapter(adapter);
		
	}
	
	
	private void event(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserrankActivity.this.finish();
			}
		});
		btnFlush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the icon spins a refresh is pending, so further taps send nothing; only a
				// result message on mHandler stops it.
				if(!flushButton.isRotating()){
					flushButton.startRotate();
					// Command SYNC_CMD_UPDATE asks the service for a refresh; the result comes back as
					// MY_MSG_FLUSH or MY_MSG_FLUSH_FALSE.
					MainActivity.serviceIntent.putExtra("SyncServiceCMD", SyncService.SYNC_CMD_UPDATE);
					MainActivity.main_act.startService(MainActivity.serviceIntent);						
				}
			}
			
		});
	}

	/**
	 * Created during construction on the main thread, so messages handled here run on it and may
	 * touch views.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MY_MSG_FLUSH:
				flushRank();
				Toast.makeText(context, "刷新排行榜成功!", 1000).show();
				if( flushButton.isRotating())
					flushButton.stopRotate();
				
				break;
			case MY_MSG_FLUSH_FALSE:
				Toast.makeText(context, "刷新排行榜失败!", 1000).show();
				if( flushButton.isRotating())
					flushButton.stopRotate();
				
			default:
				break;
			}
				
			super.handleMessage(msg);
		}
		
	};
	
	private void flushRank(){
		RankingDAO rankdb = new RankingDAO(context);
		List<Tb_Ranking> Tb_rank_list = rankdb.find();
		rankdb.close();
		Log.w("size","size:"+Tb_rank_list.size());
		// An empty query leaves the previous rows on screen; otherwise the list the adapter holds
		// is cleared and refilled in place, since the adapter keeps that same object.
		if(Tb_rank_list.size()!=0)
			listShowData.clear();
		for( int i=0; i<15 && i<Tb_rank_list.size(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			Bitmap bitmap = null;
			// Stored photo bytes are decoded; if there are none or they cannot be decoded, the
			// bitmap stays null and the default head picture is used.
			if(Tb_rank_list.get(i).getImage()!=null)
				bitmap = BitmapFactory.decodeByteArray(Tb_rank_list.get(i).getImage(),0,Tb_rank_list.get(i).getImage().length);
			if(Tb_rank_list.get(i).getUser_email().equals(MainActivity.email)){
				num_myself = i;
			}
			map.put("name", Tb_rank_list.get(i).getUser_name());
			map.put("kaluli", Tb_rank_list.get(i).getKaluli()); 
			map.put("speed", Tb_rank_list.get(i).getMax_speed());
			map.put("numbers", Tb_rank_list.get(i).getCounts());
			if( bitmap != null)
				map.put("photo", bitmap);
			else
				map.put("photo", BitmapFactory.decodeResource(context.getResources(), R.drawable.head_pic_back));
			
			// The top three rows get a medal image and empty rank text; later rows get only text,
			// the stored rank plus one, so a stored rank of 3 shows "4".
			switch(i){
			case 0:
				map.put("img_no", R.drawable.rank_no1);
				map.put("txt_no", "");
				break;
			case 1:
				map.put("img_no", R.drawable.rank_no2);
				map.put("txt_no", "");
				break;
			case 2:
				map.put("img_no", R.drawable.rank_no3);
				map.put("txt_no", "");
				break;
			default:
				map.put("txt_no", (Tb_rank_list.get(i).getRanked()+1)+"");
				break;
			}
			
			listShowData.add(map);			
		}
		
		// Tells the adapter its list changed so the ListView redraws the new rows.
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds the initial rows the same way as flushRank but into a new list, which becomes the
	 * adapter's list.
	 */
	private List<Map<String, Object>> getData(){
		RankingDAO rankdb = new RankingDAO(context);
		List<Tb_Ranking> Tb_rank_list = rankdb.find();
		rankdb.close();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		for( int i=0; i<15 && i<Tb_rank_list.size(); i++){
			map = new HashMap<String, Object>();
			Bitmap bitmap = null;
			if(Tb_rank_list.get(i).getImage()!=null)
				bitmap = BitmapFactory.decodeByteArray(Tb_rank_list.get(i).getImage(),0,Tb_rank_list.get(i).getImage().length);
			if(Tb_rank_list.get(i).getUser_email().equals(MainActivity.email)){
				num_myself = i;
			}
			map.put("name", Tb_rank_list.get(i).getUser_name());
			map.put("kaluli", Tb_rank_list.get(i).getKaluli()); 
			map.put("speed", Tb_rank_list.get(i).getMax_speed());
			map.put("numbers", Tb_rank_list.get(i).getCounts());
			if( bitmap != null)
				map.put("photo", bitmap);
			else
				map.put("photo", BitmapFactory.decodeResource(context.getResources(), R.drawable.head_pic_back));
			
			switch(i){
			case 0:
				map.put("img_no", R.drawable.rank_no1);
				map.put("txt_no", "");
				break;
			case 1:
				map.put("img_no", R.drawable.rank_no2);
				map.put("txt_no", "");
				break;
			case 2:
				map.put("img_no", R.drawable.rank_no3);
				map.put("txt_no", "");
				break;
			default:
				map.put("txt_no", (Tb_rank_list.get(i).getRanked()+1)+"");
				break;
			}
			
			list.add(map);
		}
		return list;
	}	
	
}
