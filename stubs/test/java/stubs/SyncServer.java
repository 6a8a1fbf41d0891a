// A stand-in replacement for the maker's sync server, in-memory: users, shots, games and photos live only while it runs.
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.zalsaria.net.BallProperty;
import com.zalsaria.net.GameProperty;
import com.zalsaria.net.MessageAsk;
import com.zalsaria.net.MessageHead;
import com.zalsaria.net.PacketData;
import com.zalsaria.net.RankedData;
import com.zalsaria.net.UserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Speaks the app's Communicationmodule protocol, strictly lock-step (the app opens a new reader
 * for every read, so nothing is ever sent ahead of the app's next message):
 * request: head {"msg":4096,"size":bytes} -> echo -> PacketData {"cmd":0x1000+n,"data":json};
 * download: head {"msg":4096,"size":chars} -> app echoes -> json -> app answers "Y" or "N";
 * answers: MessageAsk {"cmd":0x2000+n,"success":0|1} or the bare text OK.
 * Also answers the update check, POST /myapp/index.jsp on port 53456, with the published version.
 */
public class SyncServer {

	public static final int HTTP_PORT = 53456;
	private static final int HEAD = 0x1000;
	private static final int ASK = 0x2000;

	private final Gson gson = new Gson();
	private final ServerSocket server;
	private final HttpServer http;
	private final Set<Socket> clients = new HashSet<Socket>();
	private final Map<String, UserInfo> users = new LinkedHashMap<String, UserInfo>();
	private final Map<String, List<BallProperty>> shots = new HashMap<String, List<BallProperty>>();
	private final Map<String, List<GameProperty>> games = new HashMap<String, List<GameProperty>>();
	private final Map<String, String> photos = new HashMap<String, String>();
	private volatile String version = "";

	/** Binds the sync port and the update port on 127.0.0.1; each app connection gets its own thread. */
	public SyncServer(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(lo, port));
		http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0);
		http.createContext("/myapp/index.jsp", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		new Thread(this::accept, "SyncServer:" + port).start();
	}

	public static SyncServer start(int port) throws IOException {
		return new SyncServer(port);
	}

	/** The version name the update check answers (the app takes 5 characters as a version). */
	public void setVersion(String version) {
		this.version = version;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes both ports and every open connection. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		http.stop(0);
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	public synchronized UserInfo getUser(String email) {
		return users.get(email);
	}

	public synchronized List<BallProperty> getShots(String email) {
		return new ArrayList<BallProperty>(list(shots, email));
	}

	public synchronized List<GameProperty> getGames(String email) {
		return new ArrayList<GameProperty>(list(games, email));
	}

	/** The photo as the app sent it: Base64 text. */
	public synchronized String getPhoto(String email) {
		return photos.get(email);
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				new Thread(() -> serve(s), "SyncClient").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		String email = null; // the user this connection signed in as (CONNECT)
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String head;
			while ((head = readHead(in)) != null) {
				MessageHead h = gson.fromJson(head, MessageHead.class);
				write(out, head); // echo of the head
				PacketData p = gson.fromJson(new String(in.readNBytes(h.getSize()),
						StandardCharsets.UTF_8), PacketData.class);
				String data = p.getData();
				switch (p.getCmd() - HEAD) {
				case 1: { // SIGNIN
					UserInfo u = gson.fromJson(data, UserInfo.class);
					boolean ok;
					synchronized (this) {
						ok = !users.containsKey(u.getId());
						if (ok)
							users.put(u.getId(), u);
					}
					ask(out, 1, ok);
					break;
				}
				case 2: { // CONNECT: the socket then stays open for the exchanges below
					UserInfo u = match(gson.fromJson(data, UserInfo.class));
					if (u != null)
						email = u.getId();
					ask(out, 2, u != null);
					break;
				}
				case 4: { // LOGIN: the stored user, then the answer
					UserInfo u = match(gson.fromJson(data, UserInfo.class));
					sendJson(in, out, gson.toJson(u != null ? u : new UserInfo()));
					ask(out, 4, u != null);
					break;
				}
				case 5: // ALIVE
					break;
				case 6: { // BALLPROPERTY
					List<BallProperty> l = gson.fromJson(data, new TypeToken<List<BallProperty>>() {
					}.getType());
					synchronized (this) {
						list(shots, email).addAll(l);
					}
					write(out, "OK");
					break;
				}
				case 7: { // GAMEPROPERTY
					GameProperty g = gson.fromJson(data, GameProperty.class);
					synchronized (this) {
						list(games, email).add(g);
					}
					write(out, "OK");
					break;
				}
				case 8: { // DWONBALLPROPERTY: the app asks 9 next
					String json;
					synchronized (this) {
						json = gson.toJson(list(shots, email));
					}
					sendJson(in, out, json);
					break;
				}
				case 9: { // DWONGAMEPROPERTY, then the photo (a head of size 0 when there is none)
					String json, photo;
					synchronized (this) {
						json = gson.toJson(list(games, email));
						photo = photos.get(email);
					}
					sendJson(in, out, json);
					if (photo == null)
						write(out, head(0));
					else
						sendJson(in, out, photo);
					break;
				}
				case 10: // UPDATERANK
					sendJson(in, out, gson.toJson(rank()));
					break;
				case 11: { // UPPHOTOFACE: the Base64 text of the photo
					String photo = gson.fromJson(data, String.class);
					synchronized (this) {
						photos.put(email, photo);
					}
					write(out, "OK");
					break;
				}
				}
			}
		} catch (IOException e) {
			// the app closed or dropped the connection
		}
		synchronized (clients) {
			clients.remove(s);
		}
	}

	/** The stored user whose e-mail and password match, else null. */
	private synchronized UserInfo match(UserInfo u) {
		UserInfo stored = users.get(u.getId());
		return stored != null && stored.getPassword() != null
				&& stored.getPassword().equals(u.getPassword()) ? stored : null;
	}

	/** Ranking of every user: counts = shots, kaluli = sum of the games, ranked = 0-based place. */
	private synchronized List<RankedData> rank() {
		List<RankedData> ranks = new ArrayList<RankedData>();
		for (UserInfo u : users.values()) {
			RankedData r = new RankedData();
			r.setUser_email(u.getId());
			r.setUser_name(u.getName());
			for (BallProperty b : list(shots, u.getId())) {
				r.setCounts(r.getCounts() + 1);
				r.setMax_speed(Math.max(r.getMax_speed(), b.getMaxSpeed()));
				r.setMax_strength(Math.max(r.getMax_strength(), b.getMaxStrength()));
			}
			for (GameProperty g : list(games, u.getId())) {
				r.setKaluli(r.getKaluli() + g.getKaluli());
				r.setGrade(Math.max(r.getGrade(), g.getScore()));
				r.setMax_speed(Math.max(r.getMax_speed(), g.getMaxSpeed()));
				r.setMax_strength(Math.max(r.getMax_strength(), g.getMaxStrength()));
			}
			r.setImage2(photos.get(u.getId()));
			ranks.add(r);
		}
		ranks.sort((a, b) -> Float.compare(b.getKaluli(), a.getKaluli()));
		for (int i = 0; i < ranks.size(); i++)
			ranks.get(i).setRanked(i);
		return ranks;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String email) {
		return map.computeIfAbsent(email, k -> new ArrayList<T>());
	}

	/** head (size in chars) -> the app's echo -> the text -> the app's "Y" or "N". */
	private void sendJson(InputStream in, OutputStream out, String text) throws IOException {
		write(out, head(text.length()));
		if (readHead(in) == null)
			throw new IOException("closed");
		write(out, text);
		if (in.read() < 0)
			throw new IOException("closed");
	}

	private String head(int size) {
		MessageHead h = new MessageHead();
		h.setMsg(HEAD);
		h.setSize(size);
		return gson.toJson(h);
	}

	private void ask(OutputStream out, int n, boolean ok) throws IOException {
		MessageAsk a = new MessageAsk();
		a.setCmd(ASK + n);
		a.setSuccess(ok ? 1 : 0);
		write(out, gson.toJson(a));
	}

	/** One message in one write, so the app's single read gets it whole. */
	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** A head: the bytes up to its closing brace; null when the app closed the connection. */
	public static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			b.write(c);
			if (c == '}')
				return b.toString(StandardCharsets.UTF_8);
		}
		return null;
	}

	/** Starts it on the given port (default 9300, R.string.port) and publishes the given version. */
	public static void main(String[] args) throws IOException {
		SyncServer s = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 9300);
		if (args.length > 1)
			s.setVersion(args[1]);
		System.out.println("SyncServer on 127.0.0.1:" + s.getPort() + ", update check on " + HTTP_PORT);
	}

}
