import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.firststart.NewStart;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.StartActivity;
import com.zalsaria.signin.SigninActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RacketStandIn;
import stubs.SyncServer;

/**
 * Starts the app under Robolectric, its host here: the server replacement runs, the racket
 * stand-in is paired, the network is up as Wi-Fi; then the launcher. A user signs up once, goes
 * through the intro and reaches the main screen. Prints each screen reached.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// Host setup runs first; every step below assumes it.
		AppHarness.hostActivityGroups();
		// The server runs before sign-up is clicked, so the sign-up request has something to
		// reach.
		SyncServer server = SyncServer.start(9300);
		RacketStandIn racket = new RacketStandIn("00:11:22:33:44:55", 1);
		racket.pair();
		// StartActivity sends the user to sign-up only when a network is connected; otherwise it
		// opens the offline setup.
		AppHarness.wifiOn();

		// This is a fresh start, so FIRST is not 1. The start screen stays open and shows its
		// button.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println("screen: " + start.getLocalClassName());
		start.findViewById(R.id.startbtn).performClick();

		// Robolectric records started activities instead of launching them. open builds the next
		// screen from the recorded intent.
		SigninActivity signin = open(shadowOf(start).getNextStartedActivity(), SigninActivity.class);
		((EditText) signin.findViewById(R.id.sign_name_id)).setText("Lin");
		((EditText) signin.findViewById(R.id.sign_email_id)).setText("lin");
		((EditText) signin.findViewById(R.id.sign_password_id)).setText("secret1");
		((EditText) signin.findViewById(R.id.sign_birthday_id)).setText("1-5-1990");
		((EditText) signin.findViewById(R.id.sign_height_id)).setText("175");
		((EditText) signin.findViewById(R.id.sign_weight_id)).setText("68");
		signin.findViewById(R.id.btn_signin_id).performClick();
		// A one-slot array because the lambda can only capture effectively final locals.
		Intent[] next = new Intent[1];
		// Sign-up starts its next screen only after the server replies, so poll until an intent is
		// recorded.
		AppHarness.await(() -> (next[0] = shadowOf(signin).getNextStartedActivity()) != null);

		NewStart intro = open(next[0], NewStart.class);
		intro.startbutton(null);	// the button on the intro's last page

		MainActivity main = open(shadowOf(intro).getNextStartedActivity(), MainActivity.class);
		System.out.println("tabs: " + ((TextView) main.findViewById(R.id.singletab)).getText() + " | "
				+ ((TextView) main.findViewById(R.id.moretimestab)).getText());
		main.finish();
		racket.powerOff();
		server.stop();
	}

	/**
	 * Runs the activity's lifecycle up to resumed with the given intent, then prints its name.
	 */
	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + activity.getLocalClassName());
		return activity;
	}
}
