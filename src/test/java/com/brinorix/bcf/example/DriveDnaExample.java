package com.brinorix.bcf.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinorix.bcf.DNAHelper;
import com.brinorix.bcf.UtilHelper;
import com.brinorix.bcf.wxapi.WXEntryActivity;
import com.dorvotro.drive_dna.sdk.AutoGainDriveDataService;
import com.dorvotro.drive_dna.sdk.AutoJudgeDriveStateService;
import com.dorvotro.drive_dna.sdk.QueryDataFromService;

import dnaserver.LicenceServer;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: plays DCloud's HTML5+ runtime and the phone under Robolectric and runs each job of
 * the plug-in and the SDK once against the licence-server stand-in. Inputs, as system
 * properties: dna.key (app key), dna.user (user id) and dna.trip (a trip file, see trip.csv).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveDnaExample {
	/**
	 * Intents with this action, started or stopped by the app, stand for the recording service.
	 */
	private static final String RECORDING = "android.intent.service.autogaindrivedataservice";

	private static void say(String line) {
		System.out.println("== " + line);
	}

	@Test
	public void run() throws Exception {
		String key = System.getProperty("dna.key", "demo-app-key");
		String user = System.getProperty("dna.user", "demo-user");
		String tripFile = System.getProperty("dna.trip", "src/test/java/com/brinorix/bcf/example/trip.csv");
		List<double[]> trip = Device.readTrip(tripFile);
		LicenceServer server = new LicenceServer(0);
		System.setProperty("dna.server", server.address());
		Device device = new Device();
		say("licence server stand-in at " + server.address() + "; trip " + tripFile + ", " + trip.size() + " s");

		DNAHelper plugin = new DNAHelper();
		plugin.onStart(device.activity, null, new String[0]);
		say("JS registerDNA");
		plugin.execute(device.webview, "registerDNA", new String[] {"cb-register", key, user});
		// This only waits for the answer; the registration code is not checked.
		Device.awaitCallback("cb-register");
		say("JS startDriving, then the trip");
		plugin.execute(device.webview, "startDriving", new String[] {"cb-start", key, user});
		for (double[] row : trip)
			device.second(row);
		// Gives the background loop time to take the last fixes before the trip is stopped.
		Thread.sleep(1500);
		say("JS stopDriving");
		plugin.execute(device.webview, "stopDriving", new String[] {"cb-stop", key, user});
		Device.awaitOrders(server, "SDK_STATS_REQ", 1);
		Device.awaitOrders(server, "SDK_ACT_REQ", 1);

		say("auto mode: AutoJudgeDriveStateService started with the key and user id, then the same trip");
		Intent keyed = new Intent().putExtra("appKey", key).putExtra("user_id", user);
		ServiceController<AutoJudgeDriveStateService> judge = Robolectric.buildService(AutoJudgeDriveStateService.class, keyed)
				.create().startCommand(0, 1);
		ServiceController<AutoGainDriveDataService> recording = null;
		boolean stopped = false;
		// After the trip the last row repeats, standing still, for up to 15 more seconds so a stop
		// can be seen.
		double[] parked = trip.get(trip.size() - 1);
		for (int i = 0; i < trip.size() + 15 && !stopped; i++) {
			device.second(i < trip.size() ? trip.get(i) : parked);
			// Android's part: start and stop the service that the judge asks for
			for (Intent intent : shadowOf(device.app).getAllStartedServices())
				if (recording == null && RECORDING.equals(intent.getAction())) {
					say("driving detected: AutoGainDriveDataService started");
					recording = Robolectric.buildService(AutoGainDriveDataService.class, intent).create().startCommand(0, 1);
				}
			// getNextStoppedService consumes each stop request, so each one is seen once; after a
			// stop the outer loop ends with this second.
			for (Intent intent; (intent = shadowOf(device.app).getNextStoppedService()) != null; )
				if (recording != null && RECORDING.equals(intent.getAction())) {
					say("driving ended: AutoGainDriveDataService stopped");
					recording.destroy();
					stopped = true;
				}
		}
		say(stopped ? "auto-recorded trip sent" : "auto mode saw no whole trip");
		// Two statistics uploads are expected if a trip was recorded automatically, one otherwise.
		Device.awaitOrders(server, "SDK_STATS_REQ", stopped ? 2 : 1);
		judge.destroy();

		QueryDataFromService query = new QueryDataFromService(key, user, device.app);
		say("queries");
		query.queryStrokeListData("2017-01-19,22:15:05", 10, outcome(QueryDataFromService.StrokeListCallBack.class));
		query.queryStrokeTrackData("2017-01-19,22:15:05", "2017-01-19,23:15:05", outcome(QueryDataFromService.StrokeTrackCallBack.class));
		query.queryWeekData("2017-01-15", outcome(QueryDataFromService.WeekDataCallBack.class));
		query.queryMonthData("2017-01", outcome(QueryDataFromService.MonthDataCallBack.class));
		// The month query is issued last; the extra half second lets callbacks that are still
		// pending print.
		Device.awaitOrders(server, "SDK_MONTH_REQ", 1);
		Thread.sleep(500);

		say("UtilHelper.isSilentMode: " + UtilHelper.isSilentMode(device.app));
		UtilHelper.acquireWakeUp(device.app);
		say("UtilHelper.acquireWakeUp: screen woken");
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		say("WXEntryActivity opened: " + wx.getComponentName().getClassName());
		server.stop();
		System.clearProperty("dna.server");
	}

	/** A query callback that prints its outcome. */
	private static <T> T outcome(Class<T> type) {
		// Every callback method prints its name and first argument and returns null, which suits
		// void callbacks.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			say(type.getSimpleName() + "." + method.getName() + "(" + args[0] + ")");
			return null;
		}));
	}
}
