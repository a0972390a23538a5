/*
 * Robolectric tests that launch GallaTiaActivity from the manifest and drive its static bridge
 * methods: banner and interstitial ads, store links, the update dialog, network and tablet checks,
 * and key input. The SDK stubs write what they were asked to do to the Android log. The logs, last
 * and shows helpers turn the ShadowLog entries for one tag into message lists, so most checks
 * compare exact log strings and break if a stub's message format changes. launch runs before every
 * test and sets the static GallaTiaActivity._activity that the static methods act on.
 */
package gallatia.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GallaTiaActivityTest {
	private ActivityController<GallaTiaActivity> controller;
	private GallaTiaActivity activity;

	/** Launches the manifest's launcher activity through create, start and resume. */
	@Before
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("gallatia.xmas");
		// Fails early if the manifest's launcher is another activity, instead of quietly testing
		// one the app never starts.
		assertEquals(GallaTiaActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(GallaTiaActivity.class, launcher).setup();
		activity = controller.get();
	}

	@Test
	public void start() {
		// The static methods called in the tests below reach this activity through that static
		// field.
		assertSame(activity, GallaTiaActivity._activity);
		assertTrue(activity.getApplication() instanceof BubblesApplication);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(List.of("sdkInitialize gallatia.xmas"), logs("FacebookSdk"));
		assertNotNull(GallaTiaActivity.callbackManager);
		assertNotNull(activity.facebook);
		// The check is an exact list: the tracker is created before the session start is reported,
		// and any further GoogleAnalytics message fails it.
		assertEquals(List.of("newTracker UA-XXXXX-Y", "reportActivityStart GallaTiaActivity"), logs("GoogleAnalytics"));
		assertEquals(List.of("ad unit " + activity.getString(R.string.banner_ad_unit_id)), logs("AdView"));
		// The check uses contains rather than an exact list, so further InterstitialAd lines
		// logged during startup do not fail it.
		assertTrue(logs("InterstitialAd").contains("ad unit " + activity.getString(R.string.interstitial_ad_unit_id)));
	}

	@Test
	public void stopEndsTheSessionAndDestroyReleasesTheBanner() {
		// Robolectric's controller needs pause before stop.
		controller.pause().stop();
		assertEquals("reportActivityStop GallaTiaActivity", last("GoogleAnalytics"));
		controller.destroy();
		assertEquals("destroy " + activity.getString(R.string.banner_ad_unit_id), last("AdView"));
	}

	@Test
	public void bannerShowsMovesHidesAndComesBack() {
		// As the gravity checks show, a first argument of true places the banner at the bottom and
		// false places it at the top.
		GallaTiaActivity.showAdPopup(true, false);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View banner = ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals(Gravity.BOTTOM, gravity(popup));

		GallaTiaActivity.changeAdPopupPos(false, false);
		assertTrue(popup.isShowing());
		assertEquals(Gravity.TOP, gravity(popup));

		// After hiding, a position change leaves the popup closed and the banner disabled and
		// invisible.
		GallaTiaActivity.hideAdPopup();
		GallaTiaActivity.changeAdPopupPos(true, false);
		assertFalse(popup.isShowing());
		assertFalse(banner.isEnabled());
		assertEquals(View.INVISIBLE, banner.getVisibility());

		// Showing again reuses the same PopupWindow and banner. The count of one loadAd shows the
		// ad was requested only once across both shows.
		GallaTiaActivity.showAdPopup(true, false);
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(popup.isShowing() && banner.isEnabled() && banner.getVisibility() == View.VISIBLE);
		assertEquals(1, logs("AdView").stream().filter(m -> m.startsWith("loadAd")).count());

		GallaTiaActivity.hideAdPopup();
		// Once the activity is finishing, showAdPopup leaves the popup closed.
		activity.finish();
		GallaTiaActivity.showAdPopup(true, false);
		assertFalse(popup.isShowing());
	}

	@Test
	public void fullScreenAdShowsOnlyOnceLoaded() {
		// Traced against the stub: the first show comes before any load and logs nothing. The load
		// sets loaded, the second show logs and clears it, and the third logs nothing, which
		// leaves exactly one show line.
		GallaTiaActivity.showFullScreenAdPopup();
		GallaTiaActivity.loadFullScreenAdPopup();
		GallaTiaActivity.showFullScreenAdPopup();
		GallaTiaActivity.showFullScreenAdPopup();
		assertEquals(List.of("show " + activity.getString(R.string.interstitial_ad_unit_id)), shows());
	}

	@Test
	public void moreGamesShowsANewAdWhenItLoads() {
		// The stub's loadAd completes at once and calls the listener, so the more-games ad is
		// shown within this call.
		GallaTiaActivity.moreGamesClicked();
		assertEquals(List.of("show " + activity.getString(R.string.more_games_ad_unit_id)), shows());
		assertEvent("More games clicked");
	}

	@Test
	public void rateUsOpensTheStorePageAndItsResultReachesFacebook() {
		GallaTiaActivity.rateUsClicked();
		// Rate us uses request code 100 and openMarket uses 200. assertStarted also feeds each
		// result back to check that it reaches Facebook.
		assertStarted("market://details?id=gallatia.xmas", 100);
		assertEvent("Rate us clicked");
	}

	@Test
	public void openMarketOpensTheUrlAndItsResultReachesFacebook() {
		GallaTiaActivity.openMarket("market://search?q=xmas");
		assertStarted("market://search?q=xmas", 200);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-xhdpi")
	public void bannerHeightFollowsTheScreen() {
		// 180 px is 90 dp at xhdpi's density of 2.0, because an 800 dp high screen is above the
		// AdSize stub's 720 dp bound.
		assertEquals(180, GallaTiaActivity.getBannerHeight());
	}

	@Test
	public void updateDialogTracksAndOpensTheLink() {
		// Popping the dialog sends its own tracked event. The positive button tracks "Update
		// clicked" and opens the given link.
		GallaTiaActivity.showDialog("market://details?id=new", "A new version");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(dialog).getTitle());
		assertEquals("A new version", ((TextView) shadowOf(dialog).getView()).getText().toString());
		assertEvent("Update dialog poped");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted to the main thread before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEvent("Update clicked");
		assertEquals(Uri.parse("market://details?id=new"), shadowOf(activity).getNextStartedActivity().getData());

		GallaTiaActivity.showDialog("market://details?id=new", "A new version");
		// Skip tracks its own event and starts no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEvent("Skip clicked");
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void internetOnlyWithAConnectedAvailableNetwork() {
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// The arguments are detailed state, network type, subtype, available and state. Only a
		// connected, available network counts as online, and no active network counts as offline.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(GallaTiaActivity.HasInternetConnection());
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(GallaTiaActivity.HasInternetConnection());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(GallaTiaActivity.HasInternetConnection());
	}

	@Test
	public void tabletOnlyOnLargeScreens() {
		assertFalse(GallaTiaActivity.isTablet(RuntimeEnvironment.getApplication()));
		// Adds the large screen-size qualifier to the current configuration.
		RuntimeEnvironment.setQualifiers("+large");
		assertTrue(GallaTiaActivity.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void directionKeysReachTheNativeGame() {
		// Key presses reach the game as lines printed to System.out, so stdout is captured here
		// and restored in finally even if an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			press(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
			press(KeyEvent.KEYCODE_DPAD_UP, 2);
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} finally {
			System.setOut(out);
		}
		// There is one line per direction press, in order. The BACK presses and KEYCODE_A, which
		// returns false because it is not handled, print nothing.
		assertEquals("keyPressed(1, 1)\nkeyPressed(3, 3)\n", printed.toString());
	}

	private void press(int keyCode, int repeat) {
		// This KeyEvent constructor sets the repeat count, and the press must be consumed.
		assertTrue(activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat)));
	}

	/** The intent started for result, and the result reaching Facebook's CallbackManager. */
	private void assertStarted(String url, int requestCode) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Uri.parse(url), started.intent.getData());
		assertEquals(requestCode, started.requestCode);
		// -1 is Activity.RESULT_OK. The CallbackManager stub's log line proves the activity
		// forwarded both the request code and the result.
		shadowOf(activity).receiveResult(started.intent, -1, null);
		assertEquals("onActivityResult " + requestCode + " -1", last("CallbackManager"));
	}

	private static void assertEvent(String action) {
		// The expected text is the HitBuilders stub's LinkedHashMap toString, so the fields appear
		// in the order category, action, label, value.
		assertEquals("send {category=CustomEvent, action=" + action + ", label=BubblesApplication, value=1}", last("Tracker"));
	}

	private static int gravity(PopupWindow popup) {
		// The popup's gravity is held on the window layout params of its content's root view.
		return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity;
	}

	private static List<String> shows() {
		return logs("InterstitialAd").stream().filter(m -> m.startsWith("show")).toList();
	}

	private static String last(String tag) {
		List<String> logs = logs(tag);
		// Returns null when nothing was logged under the tag, so a missing message fails the
		// equality check.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1);
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}
}
