/*
 * Talks to one game server over a plain TCP socket using a JSON handshake, and moves users, shot
 * records, game records, rankings and photos between the server and the local database tables.
 * Every outgoing message goes through SendData or SendDatas: a small JSON head carrying MSG_HEAD
 * and the packet's byte size is written, the server must echo it back exactly, and only then is
 * the packet written. Incoming bulk data mirrors this inside RecvAsk: read a head, echo it, read
 * the body with MyRead, then reply "Y" or "N". All methods share the single socket field, which
 * the connect thread keeps open and pings, while SendSignin and SendLogin replace it with their
 * own sockets. Most results reach the screens as Handler messages rather than return values.
 */
package com.zalsaria.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.RankingDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.signin.LoginActivity;
import com.zalsaria.signin.SigninActivity;
import com.zalsaria.userrank.UserrankActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Communicationmodule {
	/**
	 * Marker every head must carry; receive paths compare the parsed head's msg against it, and
	 * the send codes below are offsets from it, 0x1001 to 0x100C.
	 */
	private final int MSG_HEAD = 0x1000;
	private final int CMD_SOCK_SIGNIN_SEND = MSG_HEAD + 1;
	private final int CMD_SOCK_CONNECT_SEND = MSG_HEAD + 2;
	private final int CMD_SOCK_SYNC_SEND = MSG_HEAD + 3;
	private final int CMD_SOCK_LOGIN_SEND = MSG_HEAD + 4;
	private final int CMD_SOCK_ALIVE_SEND = MSG_HEAD + 5;
	private final int CMD_SOCK_BALLPROPERTY_SEND = MSG_HEAD + 6;
	private final int CMD_SOCK_GAMEPROPERTY_SEND = MSG_HEAD + 7;
	private final int CMD_SOCK_DWONBALLPROPERTY_SEND = MSG_HEAD + 8;
	private final int CMD_SOCK_DWONGAMEPROPERTY_SEND = MSG_HEAD + 9;
	private final int CMD_SOCK_UPDATERANK_SEND = MSG_HEAD + 10;
	private final int CMD_SOCK_UPPHOTOFACE_SEND = MSG_HEAD + 11;
	private final int CMD_SOCK_DWONPHOTOFACE_SEND = MSG_HEAD + 12;

	/**
	 * Reply codes 0x2001 to 0x200C pair with the send codes by their offset; RecvAsk switches on
	 * them and compares a MessageAsk's cmd against them.
	 */
	private final int CMD_SOCK_SIGNIN_RECV = 0x2000 + 1;
	private final int CMD_SOCK_CONNECT_RECV = 0x2000 + 2;
	private final int CMD_SOCK_SYNC_RECV = 0x2000 + 3;
	private final int CMD_SOCK_LOGIN_RECV = 0x2000 + 4;
	private final int CMD_SOCK_ALIVE_RECV = 0x2000 + 5;
	private final int CMD_SOCK_BALLPROPERTY_RECV = 0x2000 + 6;
	private final int CMD_SOCK_GAMEPROPERTY_RECV = 0x2000 + 7;
	private final int CMD_SOCK_DWONBALLPROPERTY_RECV = 0x2000 + 8;
	private final int CMD_SOCK_DWONGAMEPROPERTY_RECV = 0x2000 + 9;
	private final int CMD_SOCK_UPDATERANK_RECV = 0x2000 + 10;
	private final int CMD_SOCK_UPPHOTOFACE_RECV = 0x2000 + 11;
	private final int CMD_SOCK_DWONPHOTOFACE_RECV = 0x2000 + 12;

	/**
	 * Loop flag for the connect thread; volatile so that QuitConnect's write from another thread
	 * is seen by the loop.
	 */
	private volatile boolean bRunning = false;
	private String ipAddress = ""; // ip地址
	/**
	 * Set once by connect and never reset, so each instance starts at most one connection thread
	 * and cannot restart it after QuitConnect.
	 */
	private boolean bstartConnect = false;
	/**
	 * Becomes true only when the server answers a CONNECT request with a non-zero success flag for
	 * that code, and is cleared on every connection failure.
	 */
	private boolean bCurrentConnectStat = false;

	private int port = 0;
	private Context context = null;
	private Handler mHandler = null;
	/**
	 * Shared by every method here: the connect thread, the sign-in and login threads, and callers
	 * of the upload and download methods all read and replace this one field.
	 */
	private Socket socket;
	/**
	 * Filled by RecvUserInfo during login and handed to the UI as the object of the login success
	 * message.
	 */
	private UserInfo userinfo = null;
	private Thread threadConnect = null;
	public String name = "";
	public int id = 0;
	public float salary = 0;
	/**
	 * Static, yet reassigned by every constructor call; the keep-alive exchange in connect locks
	 * it around its send, and no other method here takes it.
	 */
	public static MutexClass mutex = null;

	/**
	 * Only stores settings and creates empty user data; no connection is made until connect,
	 * SendSignin or SendLogin is called.
	 */
	public Communicationmodule(String ip, int port, Context context,
			Handler handler) {
		ipAddress = ip;
		this.port = port;
		this.context = context;
		this.mHandler = handler;
		bCurrentConnectStat = false;
		userinfo = new UserInfo();

		Log.w("ip", ip);
		Log.w("port", "" + port);
		// Set here so that the loop in connect runs as soon as it starts; QuitConnect clears it.
		bRunning = true;
		mutex = new MutexClass();
	}

	/**
	 * Starts one background loop that keeps an authenticated connection alive. While offline or
	 * connected it sleeps ten seconds and, if connected, sends an ALIVE message under the mutex;
	 * otherwise it opens a new socket with a ten-second connect timeout and authenticates with the
	 * stored credentials. Any failure closes and nulls the socket, so the next pass reconnects.
	 */
	public void connect() {

		if (!bstartConnect) {
			bstartConnect = true;
			threadConnect = new Thread(new Runnable() {

				@Override
				public void run() {
					while (bRunning) {
						try {
							// A getNetStat result of 0 means no mobile or Wi-Fi network, so the
							// loop waits instead of trying to connect.
							if (getNetStat(context) == 0 || (socket != null && socket.isConnected())) {
								Thread.sleep(10000);
								// keep-alive while connected
								if (socket != null && socket.isConnected()) {
									try {
										mutex.lock();
										// The payload is the command code itself; SendData only
										// confirms that the head was echoed, and no separate reply
										// is read for the ping.
										Communicationmodule.this.SendData(CMD_SOCK_ALIVE_SEND, CMD_SOCK_ALIVE_SEND);
										mutex.unlock();
									} catch (UnsupportedEncodingException e) {
										// The lock is also released in each catch, because the
										// unlock after SendData is skipped when SendData throws.
										bCurrentConnectStat = false;
										if (socket != null)
											try {
												socket.close();
											} catch (IOException e1) {
												e1.printStackTrace();
												socket = null;
											}
										socket = null;
										mutex.unlock();
									} catch (IOException e) {
										bCurrentConnectStat = false;
										if (socket != null)
											try {
												socket.close();
											} catch (IOException e1) {
												e1.printStackTrace();
												socket = null;
											}
										socket = null;
										mutex.unlock();

									}
								}
									

							} else {
								// A fresh socket is made for each attempt, because a closed Socket
								// object cannot be connected again.
								socket = new Socket();
								SocketAddress socAddress = new InetSocketAddress(
										ipAddress, port);
								socket.connect(socAddress, 10000);

								// Credentials come from the local user row for MainActivity.email;
								// checkUser then sends CONNECT and reads the server's verdict into
								// bCurrentConnectStat.
								UserInfo user = new UserInfo();
								setUser(user);
								boolean bRes = checkUser(user);
								if (bRes) {
									Log.w("checkUser:", "发送成功");
								} else {
									Log.w("checkUser:", "发送失败");
									// RecvAsk may already have closed and nulled the socket on a
									// negative answer, hence the null check; the two-second pause
									// spaces out retries against a server that refuses.
									if (socket != null)
										socket.close();
									socket = null;
									bCurrentConnectStat = false;
									Thread.sleep(2000);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							bCurrentConnectStat = false;
							if (socket != null)
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
									socket = null;
								}
							socket = null;
							
						} catch (UnknownHostException e) {
							e.printStackTrace();
							bCurrentConnectStat = false;
							if (socket != null)
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
									socket = null;
								}
							socket = null;
						} catch (IOException e) {
							e.printStackTrace();
							bCurrentConnectStat = false;
							if (socket != null)
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
									socket = null;
								}
							socket = null;
							// an unreachable server is tried again after a pause, as a refusing one
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});
			threadConnect.start();
		}
	}

	/**
	 * Registers a new account on its own socket. It returns false at once when offline, otherwise
	 * true as soon as the worker thread starts; the real outcome arrives later on mHandler as
	 * MSG_SIGN_SUCCESS, MSG_SIGN_FAILED or MSG_SIGN_TIMEOUT.
	 */
	public boolean SendSignin(final UserInfo userinfo) {
		if (getNetStat(context) == 0)
			return false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Replaces the shared socket field, which the connect loop also reads.
					socket = new Socket();
					SocketAddress socAddress = new InetSocketAddress(ipAddress,
							port);
					socket.connect(socAddress, 10000);
					// A read that stalls for fifteen seconds throws, and the IOException branch
					// reports that as a timeout.
					socket.setSoTimeout(15000);
					Log.w("add port22", ipAddress + ":" + port);

					// UserInfoEx is the wire form for sign-in: the same fields plus a company
					// value fixed at 1.
					UserInfoEx userinfoex = new UserInfoEx();
					userinfoex.setBirthday(userinfo.getBirthday());
					userinfoex.setCompany(1);
					userinfoex.setHand(userinfo.getHand());
					userinfoex.setHeigth(userinfo.getHeigth());
					userinfoex.setId(userinfo.getId());
					userinfoex.setName(userinfo.getName());
					userinfoex.setPassword(userinfo.getPassword());
					userinfoex.setPhone(userinfo.getPhone());
					userinfoex.setPortrait(userinfo.getPortrait());
					userinfoex.setSex(userinfo.getSex());
					userinfoex.setWeigth(userinfo.getWeigth());
					SendData(CMD_SOCK_SIGNIN_SEND, userinfoex);
					// RecvAsk closes the socket and posts the result itself, whichever answer
					// arrives.
					RecvAsk(CMD_SOCK_SIGNIN_RECV, context);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					try {
						if (socket != null)
							socket.close();
						socket = null;
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = SigninActivity.MSG_SIGN_FAILED;
						mHandler.sendMessage(msg);

					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if (socket != null)
							socket.close();
						socket = null;
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = SigninActivity.MSG_SIGN_TIMEOUT;
						mHandler.sendMessage(msg);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		}).start();

		return true;
	}

	/**
	 * Logs in on a separate socket with no offline check. It always returns true; the outcome
	 * arrives on mHandler, with the server's user record attached as msg.obj on success.
	 */
	public boolean SendLogin(final UserInfo userinfo) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.w("add port", ipAddress + ":" + port);
					// This constructor connects without an explicit timeout, unlike the ten
					// seconds used in connect and SendSignin.
					socket = new Socket(ipAddress, port);
					socket.setSoTimeout(20000);
					Log.w("add port22", ipAddress + ":" + port);
					SendData(CMD_SOCK_LOGIN_SEND, userinfo);
					// Order matters: the server sends the user record before the login verdict,
					// and RecvAsk closes the socket once the verdict is read.
					RecvUserInfo();
					RecvAsk(CMD_SOCK_LOGIN_RECV, context);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					try {
						if (socket != null)
							socket.close();
						socket = null;
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = LoginActivity.MSG_LOGIN_FAILED;
						mHandler.sendMessage(msg);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {//读写错误
					e.printStackTrace();
					Log.w("test", "1");
					try {
						if (socket != null)
							socket.close();
						socket = null;
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = LoginActivity.MSG_LOGIN_TIMEOUT;
						mHandler.sendMessage(msg);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		}).start();

		return true;
	}

	/**
	 * Receives the user's record: a head of up to 50 chars, echoed back unchanged, then a body of
	 * the announced size parsed into userinfo, then a single "Y" acknowledgement. A head that
	 * fails to parse or carries another marker leaves userinfo unchanged and sends nothing back.
	 */
	private void RecvUserInfo() throws IOException {
		Gson gson = new Gson();
		char[] buffer = new char[50];
		BufferedReader is = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		MyRead(is, buffer, buffer.length);
		String strAsk = charsToString(buffer);

		MessageHead msgAsk = gson.fromJson(strAsk, MessageHead.class);
		if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD && msgAsk.getSize() >= 0) {
			Log.w("send", "发送数据size:" + msgAsk.getSize());
			socket.getOutputStream().write(strAsk.getBytes("UTF-8"));
			// The spare char keeps buffer.length different from the requested length, which makes
			// MyRead loop until the whole body has arrived instead of taking a single read.
			char[] szUserInfo = new char[msgAsk.getSize() + 1];
			MyRead(is, szUserInfo, msgAsk.getSize());
			strAsk = charsToString(szUserInfo);
			Log.w("str", strAsk);
			userinfo = gson.fromJson(strAsk, UserInfo.class);
			Log.w("recv userinfo", strAsk);
			socket.getOutputStream().write("Y".getBytes("UTF-8"));
		}

	}

	/**
	 * Uploads local shot rows as one BallProperty list tagged with MainActivity.email. It returns
	 * true once the packet is written and does not wait for a server reply, which RecvOk reads
	 * separately. An empty list sends nothing and returns false, as does any I/O failure,
	 * including a null socket.
	 */
	public boolean UpIndex(List<Tb_index> index_list) {
		boolean bres = false;
		List<BallProperty> ballpropertys = new ArrayList<BallProperty>();
		try {
			for (int i = 0; i < index_list.size(); i++) {
				BallProperty tempProperty = new BallProperty();
				tempProperty.setEmail(MainActivity.email);
				tempProperty.setStyle(index_list.get(i).getshot_type());
				tempProperty.setMaxSpeed(index_list.get(i).getspeed());
				tempProperty.setMaxStrength(index_list.get(i).getpower());
				tempProperty.setHitmoment(index_list.get(i).gettap_moment());
				tempProperty.setAngleFace(index_list.get(i)
						.getangle_of_face());
				tempProperty.setAngleStick(index_list.get(i)
						.getangle_of_pitch());
				tempProperty.setBackHand(index_list.get(i).getFore_back_hand());
				tempProperty.setDataLength(index_list.get(i).getlength());
				// Epoch milliseconds from the row travel as formatted text; the download path in
				// RecvAsk parses that text back into milliseconds.
				tempProperty.setPlayTime(DateFormat.format("yyyy-MM-dd kk:mm:ss",
						index_list.get(i).getlongtime()).toString());
				tempProperty.setKaluli(index_list.get(i)
						.getsum_powers());
				tempProperty.setScore(index_list.get(i).getScore());
				// The three spare fields are always sent as zero.
				tempProperty.setExtend1(0);
				tempProperty.setExtend2(0);
				tempProperty.setExtend3(0);
				ballpropertys.add(tempProperty);
			}
			if (ballpropertys.size() > 0) {
				SendDatas(CMD_SOCK_BALLPROPERTY_SEND, ballpropertys);
				bres = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bres;
	}

	/**
	 * Reads one reply of at most 50 chars in a single read and accepts "OK" in any letter case; a
	 * partial read or any other text gives false, and I/O errors are swallowed into false.
	 */
	public boolean RecvOk() {
		boolean bres = false;
		char[] OK = new char[50];
		try {
			BufferedReader is = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			MyRead(is, OK, OK.length);
			String strOK = charsToString(OK);
			if (strOK.equalsIgnoreCase("OK")) {
				bres = true;
				Log.w("OK", "OK");
			} else {
				Log.w("OK", "收到OK失败");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bres;
	}

	/**
	 * Sends one finished game with both times formatted as text; true means only that the write
	 * completed, as in UpIndex.
	 */
	public boolean UpGame(Tb_games game) {
		boolean bres = false;
		try {
			GameProperty gameproperty = new GameProperty();
			gameproperty.setEmail(game.getEmail());
			gameproperty.setEndTime(DateFormat.format("yyyy-MM-dd kk:mm:ss",
					game.getEndTime()).toString());
			gameproperty.setExtend1(0);
			gameproperty.setExtend2(0);
			gameproperty.setKaluli(game.getKaluli());
			gameproperty.setMaxSpeed(game.getMaxSpeed());
			gameproperty.setMaxStrength(game.getMaxStrength());
			gameproperty.setScore(game.getGrade());
			gameproperty.setStartTime(DateFormat.format("yyyy-MM-dd kk:mm:ss",
					game.getStartTime()).toString());
			SendData(CMD_SOCK_GAMEPROPERTY_SEND, gameproperty);
			bres = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bres;
	}

	/**
	 * 访问网络连接类型
	 * */
	public static int getNetStat(Context context) {
		// Encodes the active network as a number: 0 for none or any type other than mobile and
		// Wi-Fi, 1 for mobile whose extra info is "cmnet" in any case, 2 for other mobile, and 3
		// for Wi-Fi. A wired connection therefore yields 0, which connect treats as offline.
		int netType = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				Log.e("networkInfo.getExtraInfo()",
						"networkInfo.getExtraInfo() is "
								+ networkInfo.getExtraInfo());
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					netType = 1;
				} else {
					netType = 2;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 3;
			}
		}
		return netType;
	}

	/**
	 * Copies the id and password from the stored user row for MainActivity.email; that row must
	 * exist, because find's result is used without a check.
	 */
	private void setUser(UserInfo user) {
		UserDAO dao_user = new UserDAO(context);
		Tb_user tb_user = dao_user.find(MainActivity.email);
		user.setId(tb_user.getemail());
		user.setPassword(tb_user.getPassword());
		dao_user.close();
	}

	/**
	 * True only when SendData succeeds and RecvAsk sees a successful CONNECT answer; send failures
	 * return false.
	 */
	private boolean checkUser(UserInfo user) {
		boolean bres = false;
		try {
			SendData(CMD_SOCK_CONNECT_SEND, user);
			RecvAsk(CMD_SOCK_CONNECT_RECV, context);
			bres = bCurrentConnectStat;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bres;
	}

	public boolean getConnectStat() {
		return bCurrentConnectStat;
	}

	/**
	 * Sends one object through the two-step handshake. It JSON-encodes the object, wraps it with
	 * the command in a PacketData, writes a MessageHead whose size is the packet's byte length,
	 * reads up to 1024 chars of echo, and writes the packet only when the echo matches the head
	 * exactly. A 300-byte packet, for example, gives a head with size 300. Any mismatch throws
	 * IOException, so callers treat it like a broken connection.
	 */
	private void SendData(int cmd, Object object)
			throws UnsupportedEncodingException, IOException {
		Gson gson = new Gson();
		PacketData packet = new PacketData();
		char[] buffer = new char[1024];
		String strData = gson.toJson(object);
		packet.setCmd(cmd);
		packet.setData(strData);

		String strPacket = gson.toJson(packet);
		MessageHead msgHead = new MessageHead();
		msgHead.setMsg(MSG_HEAD);
		msgHead.setSize(strPacket.getBytes().length);
		Log.w("user--------:", gson.toJson(msgHead));

		String strSendHead = gson.toJson(msgHead);
		// The connection is checked only after the object is encoded, so a missing connection
		// surfaces as the same IOException as a broken one.
		if (socket == null)
			throw new IOException("no connection");
		socket.getOutputStream().write(strSendHead.getBytes("UTF-8"));

		BufferedReader is = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		// Here buffer.length equals the requested length, so MyRead does one read; charsToString
		// then drops the unused trailing NUL chars before the comparison.
		MyRead(is, buffer, buffer.length);
		String strAsk = charsToString(buffer);
		if (!strSendHead.equals(strAsk)) {
			Log.w("SendData", "发送验证失败 :" + strSendHead + "\t\t" + strAsk);

			Log.w("buffer", "b:" + buffer.toString());
			throw new IOException("head not echoed");
		} else {
			MessageHead msgAsk = gson.fromJson(strAsk, MessageHead.class);
			if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD) {
				Log.w("send", "发送数据");
				socket.getOutputStream().write(strPacket.getBytes("UTF-8"));
			}
		}

	}

	/**
	 * Reads and handles the server's side of one exchange, chosen by the receive code. The verdict
	 * cases (login, connect and sign-in) read a MessageAsk and count as success only when its
	 * success field is non-zero and its cmd matches the case. The bulk cases (shots, games, rank
	 * and photo) run the head, echo, body and acknowledgement sequence and write to local tables.
	 * I/O and date-parse failures are caught here.
	 */
	private void RecvAsk(int cmd, Context context) {
		try {
			Gson gson = new Gson();

			switch (cmd) {
			case CMD_SOCK_LOGIN_RECV: {
				char buffer[] = new char[50];
				BufferedReader is;
				is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				Log.w("buf", ":" + buffer);
				String strAsk = charsToString(buffer);
				Log.w("ask 2", ">>2" + strAsk);
				MessageAsk msgAsk = gson.fromJson(strAsk, MessageAsk.class);

				if (msgAsk != null && msgAsk.getSuccess() != 0
						&& msgAsk.getCmd() == CMD_SOCK_LOGIN_RECV) {
					Log.w("ask", "成功");
					// Login uses a one-shot socket, so it is closed on either verdict before the
					// UI hears the result.
					socket.close();
					socket = null;
					android.os.Message msg = mHandler.obtainMessage();
					msg.obj = userinfo;
					msg.what = LoginActivity.MSG_LOGIN_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Log.w("ask 3", "失败");
					socket.close();
					socket = null;
					android.os.Message msg = mHandler.obtainMessage();
					msg.what = LoginActivity.MSG_LOGIN_FAILED;
					mHandler.sendMessage(msg);
				}
				break;
			}
			case CMD_SOCK_CONNECT_RECV: {
				char buffer[] = new char[50];
				BufferedReader is;
				is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strAsk = charsToString(buffer);
				Log.w("ask json", strAsk);
				MessageAsk msgAsk = gson.fromJson(strAsk, MessageAsk.class);
				if (msgAsk != null && msgAsk.getSuccess() != 0
						&& msgAsk.getCmd() == CMD_SOCK_CONNECT_RECV) {
					// Unlike login, a successful connect keeps the socket open for the keep-alive
					// loop and for later uploads.
					bCurrentConnectStat = true;
					Log.w("ask", "连接成功");
				} else {
					socket.close();
					socket = null;
					Log.w("ask", "连接失败");
					bCurrentConnectStat = false;
				}

				break;
			}
			case CMD_SOCK_SIGNIN_RECV: {
				char buffer[] = new char[50];
				BufferedReader is;
				is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strAsk = charsToString(buffer);
				Log.w("ask 2", ">>" + strAsk);
				MessageAsk msgAsk = gson.fromJson(strAsk, MessageAsk.class);

				if (msgAsk == null || msgAsk.getSuccess() == 0
						|| msgAsk.getCmd() != CMD_SOCK_SIGNIN_RECV) {
					Log.w("ask 3", "失败");
					socket.close();
					socket = null;
					android.os.Message msg = mHandler.obtainMessage();
					msg.what = SigninActivity.MSG_SIGN_FAILED;
					mHandler.sendMessage(msg);
				} else {
					Log.w("ask", "成功");
					socket.close();
					socket = null;
					android.os.Message msg = mHandler.obtainMessage();
					msg.what = SigninActivity.MSG_SIGN_SUCCESS;
					mHandler.sendMessage(msg);
				}

				break;
			}
			case CMD_SOCK_DWONBALLPROPERTY_RECV: {
				char buffer[] = new char[50];
				BufferedReader is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strBallProperty = charsToString(buffer);

				MessageHead msgAsk = gson.fromJson(strBallProperty,
						MessageHead.class);
				if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD && msgAsk.getSize() >= 0) {
					Log.w("send", "发送数据size:" + msgAsk.getSize());
					socket.getOutputStream().write(
							strBallProperty.getBytes("UTF-8"));
					char[] ballproperty = new char[msgAsk.getSize() + 1];
					MyRead(is, ballproperty, msgAsk.getSize());
					strBallProperty = charsToString(ballproperty);
					// The acknowledgement goes out before parsing, so a malformed body or date is
					// not reported back to the server; the catch at the end posts DWONLOAD_FALSE
					// instead.
					socket.getOutputStream().write("Y".getBytes("UTF-8"), 0, 1);
					List<BallProperty> balls = gson.fromJson(strBallProperty,
							new TypeToken<List<BallProperty>>() {
							}.getType());
					List<Tb_index> tb_indexs = new ArrayList<Tb_index>();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Calendar c = Calendar.getInstance();
					for (int i = 0; i < balls.size(); i++) {
						BallProperty bp = balls.get(i);
						Tb_index tb_index = new Tb_index();
						tb_index.setangle_of_face((int) bp.getAngleFace());
						tb_index.setangle_of_pitch((int) bp.getAngleStick());
						tb_index.setFore_back_hand(bp.getBackHand());
						tb_index.setlength(bp.getDataLength());
						tb_index.settap_moment(bp.getHitmoment());
						tb_index.setsum_powers((int) bp.getKaluli());
						tb_index.setspeed((int) bp.getMaxSpeed());
						tb_index.setpower((int) bp.getMaxStrength());
						// Play times are parsed from yyyy-MM-dd HH:mm:ss text into epoch
						// milliseconds; one bad date aborts the download before any local row is
						// touched.
						c.setTime(sdf.parse(bp.getPlayTime()));
						tb_index.setlongtime(c.getTimeInMillis());
						tb_index.settime(bp.getPlayTime());
						tb_index.setScore((int) bp.getScore());
						tb_index.setshot_type(bp.getStyle());
						tb_index.setUpload(1);
						tb_indexs.add(tb_index);
					}
					// The server's list is in: it replaces the local shots and games.
					InaccountDAO inaccountDAO = new InaccountDAO(context);
					// Only the shot table is emptied here; downloaded games are inserted later
					// without clearing the games table.
					inaccountDAO.deteleAll();
					for (int i = 0; i < tb_indexs.size(); i++) {
						Tb_index index = tb_indexs.get(i);
						// Ids are assigned one at a time, each one above the highest id stored at
						// that moment.
						index.setid(inaccountDAO.getMaxId() + 1);
						inaccountDAO.add(index);
					}
					inaccountDAO.close();
					Log.w("测试", "击球数据完成");
					// The download chains onward, first to games and then to the photo. Errors
					// inside those nested steps are caught by the nested RecvAsk, so this try only
					// catches failures in sending the request.
					try {
						SendData(CMD_SOCK_DWONGAMEPROPERTY_SEND,
								CMD_SOCK_DWONGAMEPROPERTY_SEND);
						RecvAsk(CMD_SOCK_DWONGAMEPROPERTY_RECV, context);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						android.os.Message msg = new android.os.Message();
						msg.what = MoreMain.DWONLOAD_FALSE;
						MoreMain.moremain.mHandler.sendMessage(msg);
					} catch (IOException e) {
						android.os.Message msg = new android.os.Message();
						msg.what = MoreMain.DWONLOAD_FALSE;
						MoreMain.moremain.mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}

				break;
			}
			case CMD_SOCK_DWONGAMEPROPERTY_RECV: {
				char buffer[] = new char[50];
				BufferedReader is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strGameProperty = charsToString(buffer);
				MessageHead msgAsk = gson.fromJson(strGameProperty,
						MessageHead.class);
				if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD && msgAsk.getSize() >= 0) {
					Log.w("send", "发送数据size:" + msgAsk.getSize());
					socket.getOutputStream().write(
							strGameProperty.getBytes("UTF-8"));
					char[] gameproperty = new char[msgAsk.getSize() + 1];
					MyRead(is, gameproperty, msgAsk.getSize());
					strGameProperty = charsToString(gameproperty);
					Log.w("strBallProperty", strGameProperty);
					List<GameProperty> games = gson.fromJson(strGameProperty,
							new TypeToken<List<GameProperty>>() {
							}.getType());
					List<Tb_games> tb_games = new ArrayList<Tb_games>();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Calendar c = Calendar.getInstance();
					for (int i = 0; i < games.size(); i++) {
						GameProperty gp = games.get(i);
						Tb_games temp_game = new Tb_games();
						temp_game.setEmail(gp.getEmail());
						c.setTime(sdf.parse(gp.getEndTime()));
						temp_game.setEndTime(c.getTimeInMillis());
						temp_game.setGrade((int) gp.getScore());
						temp_game.setId(0);
						temp_game.setKaluli((int) gp.getKaluli());
						temp_game.setMaxSpeed((int) gp.getMaxSpeed());
						temp_game.setMaxStrength((int) gp.getMaxStrength());
						c.setTime(sdf.parse(gp.getStartTime()));
						temp_game.setStartTime(c.getTimeInMillis());
						temp_game.setUpload(1);
						tb_games.add(temp_game);
					}
					GamesDAO gamedao = new GamesDAO(context);
					for (int i = 0; i < tb_games.size(); i++) {
						gamedao.insert(tb_games.get(i));
					}
					gamedao.close();
					// Here the acknowledgement follows the database insert, the reverse of the
					// order in the shot case.
					socket.getOutputStream().write("Y".getBytes("UTF-8"));
					// A photo failure is handled inside this nested call, which posts nothing for
					// that code, so DWONLOAD_SECCESS below is still sent.
					RecvAsk(CMD_SOCK_DWONPHOTOFACE_RECV, context);
					Log.w("测试", "比赛数据完成");
					android.os.Message msg = new android.os.Message();
					msg.what = MoreMain.DWONLOAD_SECCESS;
					MoreMain.moremain.mHandler.sendMessage(msg);
				}
				break;
			}
			case CMD_SOCK_UPDATERANK_RECV: {
				char buffer[] = new char[50];
				android.os.Message msg = new android.os.Message();
				// With no socket, a failed refresh is reported instead of an exception being
				// thrown.
				if (socket == null) {
					msg.what = UserrankActivity.MY_MSG_FLUSH_FALSE;
					UserrankActivity._this.mHandler.sendMessage(msg);
					break;
				}

				BufferedReader is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strUserRank = charsToString(buffer);

				MessageHead msgAsk = gson.fromJson(strUserRank,
						MessageHead.class);
				if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD && msgAsk.getSize() >= 0) {
					socket.getOutputStream().write(
							strUserRank.getBytes("UTF-8"));
					// There is no spare char here: for sizes up to 1200, MyRead does a single
					// read, and a short read is then caught by the length check below.
					char[] rankChars = new char[msgAsk.getSize()];
					MyRead(is, rankChars, msgAsk.getSize());
					strUserRank = charsToString(rankChars);
					Log.w("msgAsk.getSize \tsize", "size"+msgAsk.getSize()+"\t\tlength:"+strUserRank.length());
					// The declared size must equal the number of chars received; on a mismatch the
					// server gets "N", the screen gets a failure, and no table is changed.
					if(msgAsk.getSize()!=strUserRank.length()){
						Log.w("RecvAsk UPDATERANK", "校验未成功");
						socket.getOutputStream().write(
								"N".getBytes("UTF-8"));
						msg.what = UserrankActivity.MY_MSG_FLUSH_FALSE;
						UserrankActivity._this.mHandler.sendMessage(msg);
						break;
					}
					Log.w("strUserRank", strUserRank);
					List<RankedData> ranks = gson.fromJson(strUserRank,
							new TypeToken<List<RankedData>>() {
							}.getType());
					Log.w("rank", strUserRank);
					socket.getOutputStream().write("Y".getBytes("UTF-8"));
					for (int i = 0; i < ranks.size(); i++) {
						String strImage = ranks.get(i).getImage2();
						if (strImage != null) {
							// The regex matches a literal backslash followed by n and turns each
							// such escape back into a real line break before Base64 decoding.
							strImage = strImage.replaceAll("\\\\n", "\n");
							byte[] userPhotoface = Base64.decode(strImage,
									Base64.DEFAULT);
							ranks.get(i).setImage(userPhotoface);
							ranks.get(i).setImage2(null);
						}
					}
					// An empty list keeps the old ranking table instead of clearing it, yet the
					// screen is still told to refresh.
					if (ranks.size() > 0) {
						RankingDAO rankdb = new RankingDAO(context);
						rankdb.Clear();
						rankdb.insert(ranks);
						rankdb.close();
					}
					msg.what = UserrankActivity.MY_MSG_FLUSH;
					UserrankActivity._this.mHandler.sendMessage(msg);
				}
				break;
			}
			case CMD_SOCK_DWONPHOTOFACE_RECV: {
				 Log.w("接收图片","---->");
				char buffer[] = new char[50];

				// The photo step quietly does nothing when there is no socket.
				if (socket == null)
					break;
				BufferedReader is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				String strImage = charsToString(buffer);

				MessageHead msgAsk = gson.fromJson(strImage, MessageHead.class);
				// A positive size is required, so an empty photo is skipped with no echo and no
				// acknowledgement.
				if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD && msgAsk.getSize() > 0) {
					socket.getOutputStream().write(strImage.getBytes("UTF-8"));
					char[] image = new char[msgAsk.getSize() + 1];
					MyRead(is, image, msgAsk.getSize());
					strImage = charsToString(image);
					Log.w("msgAsk.getSize \tsize", "size"+msgAsk.getSize()+"\t\tstrImage.length():"+strImage.length());
					if(msgAsk.getSize()!=strImage.length()){
						Log.w("RecvAsk UPDATERANK", "校验未成功");
						socket.getOutputStream().write(
								"N".getBytes("UTF-8"));
						break;
					}
					socket.getOutputStream().write("Y".getBytes("UTF-8"));
					 Log.w("接收图片","接收完成，开始解码");
					strImage = strImage.replaceAll("\\\\n", "\n");
					byte[] userPhotoface = Base64.decode(strImage,
							Base64.DEFAULT);
					Log.w("接收图片","解码完成");

					UserDAO mUserDAO = new UserDAO(context);
					// The decoded image is stored on the current user's row, which must already
					// exist.
					Tb_user tempuser = mUserDAO.find(MainActivity.email);
					tempuser.setimage(userPhotoface);
					mUserDAO.replace(tempuser);
					mUserDAO.close();
				}
				break;
			}

			}
		} catch (IOException e) {
			// Only the rank and download cases notify a screen; login, connect, sign-in and photo
			// failures are only logged, so their callers receive nothing from here.
			if (cmd == CMD_SOCK_UPDATERANK_RECV) {
				android.os.Message msg = new android.os.Message();
				msg.what = UserrankActivity.MY_MSG_FLUSH_FALSE;
				UserrankActivity._this.mHandler.sendMessage(msg);
			} else if (cmd == CMD_SOCK_DWONBALLPROPERTY_RECV
					|| cmd == CMD_SOCK_DWONGAMEPROPERTY_RECV) {
				android.os.Message msg = new android.os.Message();
				msg.what = MoreMain.DWONLOAD_FALSE;
				MoreMain.moremain.mHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (ParseException e) {
			if (cmd == CMD_SOCK_UPDATERANK_RECV) {
				android.os.Message msg = new android.os.Message();
				msg.what = UserrankActivity.MY_MSG_FLUSH_FALSE;
				UserrankActivity._this.mHandler.sendMessage(msg);
			} else if (cmd == CMD_SOCK_DWONBALLPROPERTY_RECV
					|| cmd == CMD_SOCK_DWONGAMEPROPERTY_RECV) {
				android.os.Message msg = new android.os.Message();
				msg.what = MoreMain.DWONLOAD_FALSE;
				MoreMain.moremain.mHandler.sendMessage(msg);
			}
			e.printStackTrace();
		}

	}

	/**
	 * Same handshake as SendData, but for a list encoded as one JSON array.
	 */
	private void SendDatas(int cmd, List<? extends Object> objects)
			throws UnsupportedEncodingException, IOException {
		Gson gson = new Gson();
		PacketData packet = new PacketData();
		char[] buffer = new char[1024];
		String strData = gson.toJson(objects);
		packet.setCmd(cmd);
		packet.setData(strData);

		String strPacket = gson.toJson(packet);
		MessageHead msgHead = new MessageHead();
		msgHead.setMsg(MSG_HEAD);
		msgHead.setSize(strPacket.getBytes().length);

		String strSendHead = gson.toJson(msgHead);
		if (socket == null)
			throw new IOException("no connection");
		socket.getOutputStream().write(strSendHead.getBytes("UTF-8"));

		BufferedReader is = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		MyRead(is, buffer, buffer.length);
		String strAsk = charsToString(buffer);
		if (!strSendHead.equals(strAsk)) {
			Log.w("SendDatas", "发送验证失败");
			throw new IOException("head not echoed");
		} else {
			MessageHead msgAsk = gson.fromJson(strAsk, MessageHead.class);
			if (msgAsk != null && msgAsk.getMsg() == MSG_HEAD) {
				Log.w("send", "发送数据");
				socket.getOutputStream().write(strPacket.getBytes("UTF-8"));
			}
		}

	}

	/**
	 * Requests the ranking on the shared socket; success or failure reaches
	 * UserrankActivity._this.mHandler, while an encoding error is only logged.
	 */
	public void UpdateRank() {
		try {
			SendData(CMD_SOCK_UPDATERANK_SEND, CMD_SOCK_UPDATERANK_SEND);
			RecvAsk(CMD_SOCK_UPDATERANK_RECV, context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			android.os.Message msg = new android.os.Message();
			msg.what = UserrankActivity.MY_MSG_FLUSH_FALSE;
			UserrankActivity._this.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fills buffer from is. When buffer.length equals length and length is at most 1200, it makes
	 * one read, which may return fewer chars than asked. Otherwise it loops: each pass reads up to
	 * the remaining count into temp, appends the chars up to the last non-NUL one, and clears
	 * temp, until a read reaches the remaining count or the stream ends. For length 3000 with a
	 * first read of 1000, the next read asks for 2000, and a 2000-char read ends the loop with
	 * 3000 chars gathered.
	 */
	public void MyRead(BufferedReader is, char[] buffer, int length)
			throws IOException {
		int len = length;
		int readlen = len;
		char[] temp = new char[len + 1];
		String strBuffer = "";
		if (buffer.length != length || length > 1200) {
			while (true) {
				Log.w("readlen", "len " + len + "\treadlen前\t " + readlen);
				readlen = is.read(temp, 0, readlen);
				Log.w("readlen", "readlen " + readlen);
				if (readlen == -1 || readlen >= len)
					break;
				readlen = len - readlen;
				len = readlen;
				String strTemp = charsToString(temp);
				strBuffer += strTemp;
				for (int i = 0; i < temp.length; i++) {
					temp[i] = '\0';
				}

			}// while_end
			// The last read, or nothing after end of stream, is appended here because the loop
			// breaks before its own append.
			String strTemp = charsToString(temp);
			strBuffer += strTemp;
			len = strBuffer.length();
			// Copies as many chars as were gathered, so the caller's buffer must have room for all
			// of them.
			for (int i = 0; i < len; i++) {

				buffer[i] = strBuffer.charAt(i);
			}
		} else
			is.read(buffer);

	}

	/**
	 * Starts the full download chain on the shared socket: shots, then games, then the photo, with
	 * the outcome posted to MoreMain.moremain.mHandler. Only a failure to send this first request
	 * is reported from here.
	 */
	public void DwonProperty() {
		android.os.Message msg = new android.os.Message();
		try {
			SendData(CMD_SOCK_DWONBALLPROPERTY_SEND,
					CMD_SOCK_DWONBALLPROPERTY_SEND);
			RecvAsk(CMD_SOCK_DWONBALLPROPERTY_RECV, context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			msg.what = MoreMain.DWONLOAD_FALSE;
			MoreMain.moremain.mHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = MoreMain.DWONLOAD_FALSE;
			MoreMain.moremain.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Uploads the user's photo only when the photoface flag in the firstCommit.ini preferences is
	 * set and data is given; otherwise it returns true with nothing sent. The Base64 text is also
	 * written to a fixed file on external storage, and errors there are ignored. An exact "OK"
	 * reply clears the flag so the photo is not sent again; any other reply or an I/O error
	 * returns false and keeps the flag set.
	 */
	@SuppressLint("SdCardPath")
	public boolean UpPhotoface(byte[] photoface) {
		boolean bres = true;
		SharedPreferences setting = context.getSharedPreferences(
				"firstCommit.ini", 0);
		boolean bPhotoface = setting.getBoolean("photoface", false);
		if (bPhotoface && photoface != null) {
			try {
				String str = Base64.encodeToString(photoface, Base64.DEFAULT);
				// 倒入文件
				File myPictureDir = new File("/sdcard/www.maker.example");
				if (!myPictureDir.exists()) {
					myPictureDir.mkdir();// 建立文件夹
				}

				// 给出完整文件名
				String picpath = "/sdcard/www.maker.example/test.txt";
				try {
					FileOutputStream out = new FileOutputStream(picpath);
					try {
						out.write(str.getBytes());
					} finally {
						out.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SendData(CMD_SOCK_UPPHOTOFACE_SEND, str);
				Log.w("pic", str);
				char buffer[] = new char[50];
				BufferedReader is = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				MyRead(is, buffer, buffer.length);
				Log.w("buf", ":" + buffer);
				String strAsk = charsToString(buffer);
				// This match is case-sensitive, unlike RecvOk.
				if (strAsk.equals("OK")) {
					Log.w("发送图片成功", "成功");
					setting.edit().putBoolean("photoface", false).commit();
				} else {
					Log.w("发送图片失败", "失败");
					bres = false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bres = false;
			} catch (IOException e) {
				e.printStackTrace();
				bres = false;
			}
		}

		return bres;
	}

	/**
	 * Stops the connect loop and closes the socket through a local copy, since other threads may
	 * null the field at any moment. The loop notices only after its current sleep or blocked call
	 * ends, and bstartConnect stays set, so this instance cannot connect again.
	 */
	public void QuitConnect() {
		bRunning = false;
		Socket s = socket;
		if (s != null)
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}

	/**
	 * Returns the chars up to the last non-NUL one, which turns a zero-filled read buffer into the
	 * text actually received: {'O','K',0,0} gives "OK", and an all-NUL buffer gives no chars.
	 */
	public String charsToString(char[] buffer) {
		int i = buffer.length - 1;
		for (; i >= 0; i--) {
			if (buffer[i] != 0) {
				break;
			}
		}
		return String.copyValueOf(buffer, 0, i + 1);
	}

	/**
	 * Decodes the bytes before the first zero byte or before maxLen, whichever comes first, using
	 * the platform default charset.
	 */
	private static String toStr(byte[] valArr, int maxLen) {
		int index = 0;
		while (index < valArr.length && index < maxLen && valArr[index] != 0) // 求字节数组真实长度
			index++;
		byte[] temp = new byte[index];
		System.arraycopy(valArr, 0, temp, 0, index); // 截取字节数组
		return new String(temp);
	}

	/**
	 * Splits n into four bytes, lowest first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	private static byte[] tolh(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/**
	 * Builds an int from up to four bytes, lowest first, so {0x04, 0x03, 0x02, 0x01} gives
	 * 0x01020304; any bytes after the fourth are ignored.
	 */
	private static int vtolh(byte[] bArr) {
		int n = 0;
		for (int i = 0; i < bArr.length && i < 4; i++) {
			/*
			 * 注意位运算符 和 移位运算符 的进行运算的优先级,需要添加括号
			 * 以保证按照移位优先级来进行运算
			 */
			n += bArr[i] << (i * 8);
		}
		return n;
	}

	/**
	 * Passes the float's raw IEEE 754 bits to the int version: 1.0f has bits 0x3F800000 and
	 * becomes {0x00, 0x00, 0x80, 0x3F}.
	 */
	private static byte[] tolh(float f) {
		return tolh(Float.floatToRawIntBits(f));
	}

	/**
	 * 检查是否打开网络
	 * */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; otherwise the active network's
		// availability decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
