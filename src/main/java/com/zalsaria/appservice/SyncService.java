/*
 * Runs as an Android service that carries out sync commands sent in start intents: an int extra
 * picks the command, INIT opens a Communicationmodule connection, and the upload, update and
 * download commands each start a worker thread that uses that connection. Every worker holds the
 * static Communicationmodule.mutex for its whole run, so only one network job talks to the server
 * at a time. Results go back to the screens through handlers reached via static fields of
 * MainActivity, SlidingMenu and MoreMain, so those must be set before commands arrive. INIT must
 * come first; a later command without a live connection only shows a toast and, for manual upload
 * and download, posts a failure message.
 */
package com.zalsaria.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.SlidingMenu;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.net.Communicationmodule;
import com.zalsaria.net.ParamCommunication;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends Service {

	private static final String TAG = "SyncService";
	private Handler mHandler = null;
	/**
	 * The one connection shared by all commands; it is replaced on each INIT and closed and
	 * cleared in onDestroy. Worker threads use it without their own null check, so onStartCommand
	 * checks it before starting them.
	 */
	Communicationmodule commnunicationmodule = null;

	/**
	 * Command codes read from the "SyncServiceCMD" int extra; an intent without that extra reads
	 * as 0, which matches no case, so nothing runs.
	 */
	public static final int SYNC_CMD_INIT = 0x1000;
	public static final int SYNC_CMD_UPLOAD = 0x1001;
	public static final int SYNC_CMD_UPDATE = 0x1002;
	public static final int SYNC_CMD_DOWNDATA = 0x1003;
	public static final int SYNC_CMD_AUTOUPLOAD = 0x1004;
	public SyncService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.w(TAG, "onBind");
		// Returning null means the service can only be started, not bound; all work arrives
		// through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		Log.w(TAG, "onCreate");
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy");
		// Closing here ends the connection when the service stops; the null check covers a service
		// that never received INIT.
		if (commnunicationmodule != null) {
			commnunicationmodule.QuitConnect();
			commnunicationmodule = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(TAG, "onStartCommand");
		// A null intent can arrive when the system restarts the service; it is skipped and no
		// command runs.
		if (intent != null) {
			int SyncCMD = intent.getIntExtra("SyncServiceCMD", 0);

			switch (SyncCMD) {
			// Builds a new connection from the serialized param each time, closing the one before;
			// the other commands need getConnectStat() to report true before they do anything.
			case SYNC_CMD_INIT:
				Log.w(TAG, "init");
				// The caller must put a ParamCommunication under "param"; the address and port of
				// the new connection come from it.
				ParamCommunication param = (ParamCommunication) intent
						.getSerializableExtra("param");
				if (commnunicationmodule != null)
					commnunicationmodule.QuitConnect();
				// The module gets MainActivity's context and handler rather than this service's,
				// so its events are posted to MainActivity.
				commnunicationmodule = new Communicationmodule(
						param.getIpAddrsss(), param.getPort(),
						MainActivity.main_act.getApplicationContext(),
						MainActivity.main_act.mHandler);
				commnunicationmodule.connect();
				break;
			case SYNC_CMD_UPLOAD:
				Log.w(TAG, "upload");
				if (commnunicationmodule != null
						&& commnunicationmodule.getConnectStat()) {
					UpLoadData();
				} else {
					// Toast Error
					Toast.makeText(MainActivity.main_act, "请检查网络连接状态",
							1000).show();
					// On upload failure SlidingMenu gets MY_MSG_UPBACK_NO, the same code the worker thread
					// sends on its failure paths.
					Message msg = new Message();
					msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
					Log.w("onStartCommand", "send 备份失败");
					SlidingMenu._this.mHandle.sendMessage(msg);
				}
				break;
			case SYNC_CMD_UPDATE:
				Log.w(TAG, "update");
				if (commnunicationmodule != null
						&& commnunicationmodule.getConnectStat()) {
					UpdateData();
				} else {
					// Toast Error
					Toast.makeText(MainActivity.main_act, "请检查网络连接状态",
							1000).show();
				}
				break;
			case SYNC_CMD_DOWNDATA:
				Log.w(TAG, "down data");
				if (commnunicationmodule != null
						&& commnunicationmodule.getConnectStat()) {
					DownData();
				} else {
					// Toast Error
					Toast.makeText(MainActivity.main_act, "请检查网络连接状态",
							1000).show();
					Message msg = new Message();
					// On download failure MoreMain gets DWONLOAD_FALSE so it can react to the missing
					// connection.
					msg.what = MoreMain.DWONLOAD_FALSE;
					MoreMain.moremain.mHandler.sendMessage(msg);
				}
				break;
			case SYNC_CMD_AUTOUPLOAD:
				Log.w(TAG, "upload");
				if (commnunicationmodule != null
						&& commnunicationmodule.getConnectStat()) {
					UpLoadData(true);
				} else {
					// Auto upload without a connection leaves only this log line: no toast and no
					// handler message, unlike the manual upload.
					Log.w(TAG, "自动上传数据失败");
				}
				break;
			}
		}
		// Returns the default Service start mode for the given flags.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Backs up the face photo, then each unsent game and its unsent index rows, on a background
	 * thread; SlidingMenu gets MY_MSG_UPBACK_OK only if every step succeeded.
	 */
	private void UpLoadData() {
		new Thread(new Runnable() {
			public void run() {
				// Taken before any DAO or network work; every exit path below has to unlock it, as
				// the early return after a failed photo upload does.
				Communicationmodule.mutex.lock();
				UserDAO mUserDAO = new UserDAO(MainActivity.main_act);
				// The current user's row is looked up by MainActivity.email; its image is sent
				// first, and a failed photo upload stops the whole backup before any game is read.
				Tb_user mTb_user = mUserDAO.find(MainActivity.email);
				mUserDAO.close();
				if (commnunicationmodule.UpPhotoface(mTb_user.getimage()) !=true)
				{
					Log.w("UpPhotoface", "false");
					
					Message msg = new Message();
					msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
					Log.w("UpLoadData", "send 备份失败");
					SlidingMenu._this.mHandle.sendMessage(msg);
					Communicationmodule.mutex.unlock();
					return;
				}
				String email = MainActivity.email;
				GamesDAO gamedao = new GamesDAO(
						MainActivity.main_act.getApplicationContext());
				List<Tb_games> noUpGames = new ArrayList<Tb_games>();
				List<Tb_index> noUpTb_index = new ArrayList<Tb_index>();
				boolean bSuccess = true;

				List<Tb_games> games = gamedao.find(email);
				// Drains games from the end, so noUpGames holds the unsent games (upload flag 0)
				// in reverse of the order find returned; for example games A, B, C with only A and
				// C unsent give noUpGames C, A.
				while (games != null && games.size() > 0) {
					Tb_games game = games.get(games.size() - 1);
					games.remove(games.size() - 1);
					if (game.getUpload() == 0) {
						noUpGames.add(game);
					}
				}
				Log.w("size", "no UpGames.size:" + noUpGames.size());
				if (noUpGames.size() >= 0) {
					InaccountDAO inaccountinfo = new InaccountDAO(
							MainActivity.main_act.getApplicationContext());
					for (int i = 0; i < noUpGames.size(); ++i) {
						noUpTb_index.clear();
						// A game's index rows are fetched by its start and end time, and only rows
						// with upload flag 0 are kept for sending.
						List<Tb_index> tb_index_list = inaccountinfo
								.getGameData(noUpGames.get(i).getStartTime(),
										noUpGames.get(i).getEndTime());
						if (tb_index_list.size() > 0) {
							for(int j = 0; j<tb_index_list.size(); ++j)
							{
								Tb_index  index = tb_index_list.get(j);
								if(index.getUpload() == 0)
								{
									noUpTb_index.add(index);
								}
							}
							
						}else
						{
							// A game with no index rows at all ends the loop here; the games after
							// it stay unsent, and since bSuccess is false and no message is
							// posted, SlidingMenu gets neither OK nor NO.
							bSuccess = false;// no tb_index u can't uplaod game
							break;
						}
						if (noUpTb_index.size() > 0) {
							// Index rows go out before their game, and a send counts only when
							// RecvOk confirms it; rows are set to 1 and written back only after
							// that, so unconfirmed rows are picked up again on the next run.
							if (commnunicationmodule.UpIndex(noUpTb_index)
									&& commnunicationmodule.RecvOk()) {
								for (int j = 0; j < noUpTb_index.size(); ++j) {
									noUpTb_index.get(j).setUpload(1);
									inaccountinfo.replace(noUpTb_index.get(j));
								}
								Log.w("上传击球成功", "UpGame");
								// If the rows were sent but the game is not, the rows stay marked
								// and the loop goes on to the next game, so one run can post
								// several failure messages.
								if (commnunicationmodule.UpGame(noUpGames
										.get(i)) && commnunicationmodule.RecvOk()) {
									noUpGames.get(i).setUpload(1);
									gamedao.replace(noUpGames.get(i));
									Log.w("上传比赛成功", "UpGame");
								} else {
									Log.w("UpGame", "发送game失败\n");
										bSuccess = false;
									Message msg = new Message();
									msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
									Log.w("UpLoadData", "send 备份失败");
									SlidingMenu._this.mHandle.sendMessage(msg);
								}
							} else {
								Log.w("UpIndex", "发送ball失败\n");
								Message msg = new Message();
								msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
								Log.w("UpLoadData", "send 备份失败");
								SlidingMenu._this.mHandle.sendMessage(msg);
								bSuccess = false;
							}
						}else
						{
							Log.w("no UpTb size 0", "下面上传比赛数据");
							// A game whose rows were all sent earlier is sent alone; a failure
							// here ends the loop, unlike the failures in the branch above.
							if (commnunicationmodule.UpGame(noUpGames
									.get(i)) && commnunicationmodule.RecvOk()) {
								noUpGames.get(i).setUpload(1);
								gamedao.replace(noUpGames.get(i));
								Log.w("上传比赛成功", "UpGame");
							} else {
								Log.w("UpGame", "发送game失败\n");
								Message msg = new Message();
								msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
								Log.w("UpLoadData", "send 备份失败");
								SlidingMenu._this.mHandle.sendMessage(msg);
								bSuccess = false;
								break;
							}
						}
					}

					// inaccountinfo is closed before the result is posted and gamedao after it,
					// both before the mutex is released.
					inaccountinfo.close();
					// SlidingMenu.MY_MSG_UPBACK_OK is sent once, after the loop, and only if no step cleared bSuccess.
					if (bSuccess) {
						Message msg = new Message();
						msg.what = SlidingMenu.MY_MSG_UPBACK_OK;
						SlidingMenu._this.mHandle.sendMessage(msg);
					}
				}
				gamedao.close();
				Log.w("exit ", "上传");
				Communicationmodule.mutex.unlock();
			}
		}).start();
	}

	/**
	 * Same sequence as UpLoadData(), but success is only logged; a failed photo upload still sends
	 * MY_MSG_UPBACK_NO to SlidingMenu.
	 */
	private void UpLoadData(boolean bAuto) {
		new Thread(new Runnable() {
			public void run() {
				Communicationmodule.mutex.lock();
				UserDAO mUserDAO = new UserDAO(MainActivity.main_act);
				Tb_user mTb_user = mUserDAO.find(MainActivity.email);
				mUserDAO.close();
				if (commnunicationmodule.UpPhotoface(mTb_user.getimage()) != true) {
					Log.w("UpPhotoface", "false");

					Message msg = new Message();
					msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
					Log.w("UpLoadData", "send 备份失败");
					SlidingMenu._this.mHandle.sendMessage(msg);
					Communicationmodule.mutex.unlock();
					return;
				}
				String email = MainActivity.email;
				GamesDAO gamedao = new GamesDAO(
						MainActivity.main_act.getApplicationContext());
				List<Tb_games> noUpGames = new ArrayList<Tb_games>();
				List<Tb_index> noUpTb_index = new ArrayList<Tb_index>();
				boolean bSuccess = true;

				List<Tb_games> games = gamedao.find(email);
				while (games != null && games.size() > 0) {
					Tb_games game = games.get(games.size() - 1);
					games.remove(games.size() - 1);
					if (game.getUpload() == 0) {
						noUpGames.add(game);
					}
				}
				Log.w("size", "no UpGames.size:" + noUpGames.size());
				if (noUpGames.size() >= 0) {
					InaccountDAO inaccountinfo = new InaccountDAO(
							MainActivity.main_act.getApplicationContext());
					// Per game the same order as UpLoadData(): unsent index rows first, then the
					// game, each confirmed by RecvOk before its rows are marked uploaded.
					for (int i = 0; i < noUpGames.size(); ++i) {
						noUpTb_index.clear();
						List<Tb_index> tb_index_list = inaccountinfo
								.getGameData(noUpGames.get(i).getStartTime(),
										noUpGames.get(i).getEndTime());
						if (tb_index_list.size() > 0) {
							for (int j = 0; j < tb_index_list.size(); ++j) {
								Tb_index index = tb_index_list.get(j);
								if (index.getUpload()==0) {
									noUpTb_index.add(index);
								}
							}

						} else {
							// As in the manual upload, a game without index rows stops the loop
							// with no message posted.
							bSuccess = false;// no tb_index u can't uplaod game
							break;
						}
						if (noUpTb_index.size() > 0) {
							if (commnunicationmodule.UpIndex(noUpTb_index)
									&& commnunicationmodule.RecvOk()) {
								for (int j = 0; j < noUpTb_index.size(); ++j) {
									noUpTb_index.get(j).setUpload(1);
									inaccountinfo.replace(noUpTb_index.get(j));
								}
								Log.w("上传击球成功", "UpGame");
								if (commnunicationmodule.UpGame(noUpGames
										.get(i)) && commnunicationmodule.RecvOk()) {
									noUpGames.get(i).setUpload(1);
									gamedao.replace(noUpGames.get(i));
									Log.w("上传比赛成功", "UpGame");
								} else {
									Log.w("UpGame", "发送game失败\n");
									bSuccess = false;
									Message msg = new Message();
									msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
									Log.w("UpLoadData", "send 备份失败");
									SlidingMenu._this.mHandle
											.sendMessage(msg);
								}
							} else {
								Log.w("UpIndex", "发送ball失败\n");
								Message msg = new Message();
								msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
								Log.w("UpLoadData", "send 备份失败");
								SlidingMenu._this.mHandle
										.sendMessage(msg);
								bSuccess = false;
							}
						} else {
							Log.w("no UpTb size 0", "下面上传比赛数据");
							if (commnunicationmodule.UpGame(noUpGames
									.get(i)) && commnunicationmodule.RecvOk()) {
								noUpGames.get(i).setUpload(1);
								gamedao.replace(noUpGames.get(i));
								Log.w("上传比赛成功", "UpGame");
							} else {
								Log.w("UpGame", "发送game失败\n");
								Message msg = new Message();
								msg.what = SlidingMenu.MY_MSG_UPBACK_NO;
								Log.w("UpLoadData", "send 备份失败");
								SlidingMenu._this.mHandle.sendMessage(msg);
								bSuccess = false;
								break;
							}
						}
					}

					inaccountinfo.close();
					if (bSuccess) {
						Log.w("AUTO", "自动更新成功");
					}
				}
				gamedao.close();
				Log.w("exit ", "上传");
				Communicationmodule.mutex.unlock();
			}
		}).start();
	}
	
	private void UpdateData() {
		new Thread(new Runnable() {
			public void run() {
				Communicationmodule.mutex.lock();
				// Runs under the same mutex as the uploads, so a rank refresh waits for a running
				// backup to finish; this thread posts no message itself.
				commnunicationmodule.UpdateRank();
				Communicationmodule.mutex.unlock();
			}
		}).start();
	}

	private void DownData() {
		// Like UpdateData, this thread posts nothing itself; only the missing-connection case in
		// onStartCommand sends DWONLOAD_FALSE.
		new Thread(new Runnable() {
			public void run() {
				// The local rows are replaced inside the fetch, once the server's list has arrived,
				// so a failed fetch keeps them and no upload runs in between.
				Communicationmodule.mutex.lock();
				commnunicationmodule.DwonProperty();
				Communicationmodule.mutex.unlock();
			}
		}).start();
	}
}
