package com.zalsaria.holypi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.InaccountDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.RacketStandIn;

/** CommunicationClass, the racket protocol's parser, fed raw bytes; BltClass without a link. */
@RunWith(RobolectricTestRunner.class)
public class RacketParserTest {
	Context app = AppHarness.app();
	final List<String> got = new ArrayList<String>();	// "what:speed" of every message to the main screen
	Handler main = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) {
			got.add(m.what + ":" + ((Tb_index) m.obj).getspeed());
		}
	};
	CommunicationClass cc;

	@Before
	public void setUp() {
		cc = new CommunicationClass(app, main);
		ShadowToast.reset();
	}

	static void put(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** The A3 record: shot type, speed, power, length, tap moment. */
	static byte[] record(int type, int speed, int power, int length, int tap) {
		byte[] r = new byte[32];
		r[0] = 1;
		r[2] = (byte) type;
		put(r, 8, speed, 2);
		put(r, 10, power, 2);
		put(r, 12, length, 2);
		put(r, 14, tap, 2);
		return RacketStandIn.frame(0xA3, r);
	}

	static byte[] marker(int m) {
		byte[] d = new byte[4];
		put(d, 0, m, 4);
		return RacketStandIn.frame(0xA0, d);
	}

	static byte[] sample(int v) {
		byte[] d = new byte[18];
		for (int k = 0; k < 9; k++) {
			put(d, 2 * k, v + k, 2);
		}
		return RacketStandIn.frame(0xA0, d);
	}

	/** Each frame is handled before the next comes in, as records come a swing apart. */
	private void feed(byte[]... frames) {
		for (byte[] f : frames) {
			cc.receiveBuffer(f, f.length);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private long stored() {
		InaccountDAO d = new InaccountDAO(app);
		long n = d.getCount();
		d.close();
		return n;
	}

	@Test
	public void framesNeedTheirChecksumAndRestartAtA55A() {
		byte[] ok = record(1, 120, 10, 20, 5);
		byte[] bad = ok.clone();
		bad[bad.length - 2]++;
		feed(bad);
		assertEquals(0, got.size());
		// noise, a frame cut short by a new start, then one frame in two pieces
		byte[] cut = record(1, 121, 10, 20, 5);
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		s.write(new byte[] { 0x11, (byte) 0xA5, 0x22 }, 0, 3);
		s.write(cut, 0, 20);
		s.write(ok, 0, 10);
		byte[] a = s.toByteArray();
		cc.receiveBuffer(a, a.length);
		cc.receiveBuffer(java.util.Arrays.copyOfRange(ok, 10, ok.length), ok.length - 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[4098:120]", got.toString());
		// a lone A5 in the payload is data (speed 0xA5); the pair A5 5A inside a frame loses it
		feed(record(1, 0xA5, 10, 20, 5), record(1, 0x5AA5, 10, 20, 5), record(2, 99, 10, 20, 5));
		assertEquals("[4098:120, 4098:165, 4098:99]", got.toString());
		assertEquals(3, stored());
	}

	@Test
	public void recordsOutOfRangeAreDroppedAndSwingsWithoutHitNotStored() {
		feed(record(1, 300, 24, 20, 20), record(1, 301, 10, 20, 5), record(1, 100, 25, 20, 5),
				record(1, 102, 10, 20, 21), record(1, 103, 10, 20, -1));
		assertEquals("[4098:300]", got.toString());
		assertEquals(1, stored());
		feed(record(7, 50, 3, 20, 5));	// 空挥: shown, not stored
		assertEquals("[4098:300, 4098:50]", got.toString());
		assertEquals(1, stored());
	}

	@Test
	public void recordsComingTogetherKeepTheirOwnValues() {
		byte[] a = record(1, 110, 10, 20, 5);
		byte[] b = record(2, 111, 10, 20, 5);
		byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		cc.receiveBuffer(both, both.length);	// both before the screen takes the first
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[4098:110, 4098:111]", got.toString());
	}

	@Test
	public void samplesCountOnlyBetweenStartAndPassEnd() {
		feed(sample(1), marker(0xAAAAAAAA), sample(10), sample(20), sample(30), marker(0xBBBBBBBB), sample(40));
		assertEquals(3, CommunicationClass.matrix_size);
		assertEquals(30, CommunicationClass.matrix_gyro[0][2]);
		assertEquals(34, CommunicationClass.matrix_acc[1][2]);	// gyro x y z, acc x y z: the fifth value
		feed(marker(0xAAAAAAAA), sample(50), marker(0xCCCCCCCC), marker(0xBBBBBBBB));	// bad end: nothing kept
		assertEquals(0, CommunicationClass.matrix_size);
	}

	private int force(int tap, int... drops) {
		int[] v = CommunicationClass.Hand_V_Total_Matrix;
		java.util.Arrays.fill(v, 1000);
		for (int i = 0; i < drops.length; i += 2) {	// offset before the tap, drop from the sample before it
			v[tap - drops[i]] = 1000 + drops[i + 1];
		}
		feed(record(1, 100, 10, 40, tap));
		return CommunicationClass.tap_force_temp;
	}

	@Test
	public void forceCoherenceGradesTheSteepestDropBeforeTheTap() {
		assertEquals(3, force(30, 6, -10));	// 马马虎虎
		assertEquals(2, force(30, 9, -8));	// 用力适中
		assertEquals(1, force(30, 14, -5));	// 用力过度
		assertEquals(4, force(30, 6, -4));	// under 5: 用力恰当
		assertEquals(3, force(30, 6, -5, 12, -11));	// the steepest counts
		assertEquals(4, force(30, 4, -20));	// only at 4 before the tap
		assertEquals(4, force(15, 6, -10));	// too near the start
	}

	@Test
	public void withoutALinkSendsFailAndTheDefaultSetIsNotDelivered() {
		BltClass bt = new BltClass(app, main);
		bt.Create();
		assertEquals("ff:ff:ff:ff:ff:ff", bt.BindingName);
		assertFalse(bt.send_cmd((byte) 0xA6, 0));
		assertFalse(bt.send_config((byte) 1, 100));
		assertFalse(bt.send_racket_config(CommunicationClass.HexA7, new Racket_Config(0)));
		RacketStandIn racket = new RacketStandIn("00:11:22:33:44:66", 2);
		racket.pair();
		racket.powerOff();	// switched off: the connect fails
		assertFalse(bt.StartConnect(racket.address));
		assertNull(bt._socket);
		MainActivity.mBlueteeth = bt;
		byte[] v = new byte[4];
		put(v, 0, 10000002, 4);	// parameter set 2: current, nothing to send
		feed(RacketStandIn.frame(0xA6, v));
		assertNull(ShadowToast.getLatestToast());
		put(v, 0, 20000001, 4);	// set 1: older, the default set cannot go out
		feed(RacketStandIn.frame(0xA6, v));
		assertEquals("未连接！", ShadowToast.getTextOfLatestToast());
		assertEquals(20000002, CommunicationClass.temp_racket_config.getVersion());
	}
}
