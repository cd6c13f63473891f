package host;

import android.app.Activity;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LogiServer;

/**
 * The start: the replacement server with its seed data and the app under Robolectric as a rider's
 * phone. Prints what the screen shows after login and saves a screenshot (target/screen.png).
 * Run: mvn -B -ntp test -Dtest=AppHost (options: -Dhost.phone, -Dhost.device, -Dhost.seed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	@Test
	public void start() throws Exception {
		LogiServer server = LogiServer.start(7700, 7780, System.getProperty("host.seed", "server/seed.sql"), null);
		try {
			RiderPhone phone = new RiderPhone(System.getProperty("host.phone", "01012345678"),
					System.getProperty("host.device", "device-0001"));
			Activity screen = phone.launch(IntroPopupActivity.class, 3000);
			if (phone.dialog() != null) phone.tap(com.lantevik.LogiHelpV2.R.id.ll_agree);
			if (phone.dialog() != null) phone.tap(com.lantevik.LogiHelpV2.R.id.btnOk);
			phone.follow(20000, MainActivity.class);
			screen = phone.follow(3000, null);
			System.out.println("== " + screen.getClass().getSimpleName() + " ==");
			System.out.println(phone.screenText());
			File png = new File("target/screen.png");
			phone.screenshot(png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
