/*
 * Hosts a native game engine, loaded from the cocos2dcpp library, inside a NativeActivity and
 * offers static entry points that the native side can call. These entry points show, move and hide
 * a banner ad, load and show interstitials, open store links, show an update dialog and check
 * connectivity. Most of them forward to the single instance stored in _activity by onCreate, so
 * they must not run before onCreate. UI work is posted with runOnUiThread, and the banner lives in
 * a PopupWindow built on first show and anchored to mainLayout. Analytics events go through
 * SendTracker, and D-pad keys are mapped to direction codes and sent to the native keyPressed.
 */
package gallatia.xmas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GallaTiaActivity extends NativeActivity {

	static {
	    // The static initializer loads the native library when the class loads, before any native
	    // method such as keyPressed can be reached.
	    System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Assigned in onCreate, and the static entry points dereference it, so calling them earlier
	 * throws NullPointerException.
	 */
	public static GallaTiaActivity _activity;

	public static Uri target;

	private AdView adView;

	private InterstitialAd interstitial;

	private LinearLayout layout;
	private LinearLayout mainLayout;
	/**
	 * Stays null until the first _showAdPopup builds it. Once non-null, the banner has been
	 * attached and its one load request has been sent.
	 */
	private PopupWindow popUp = null;

	public Facebook facebook;
	/**
	 * Created in onCreate, and every activity result passes through it in onActivityResult.
	 */
	public static CallbackManager callbackManager;

	private static final String SKU_NAME = "bubble.shooter.premium";

	private static final String M_RATE_LINK = "market://details?id=gallatia.xmas";
	private static final int RC_REQUEST = 10001;
	InterstitialAd moreGames;

	public static void showAdPopup(boolean down, boolean auto) {
		_activity._showAdPopup(down);
	}

	public static void showFullScreenAdPopup() {
		_activity._showFullScreenAdPopup();
	}

	public static void changeAdPopupPos(boolean down, boolean auto) {
		_activity._changeAdPopupPos(down, auto);
	}

	public static void hideAdPopup() {
		_activity._hideAdPopup();
	}

	/**
	 * Shows the interstitial only if a load has finished; otherwise the call does nothing. This
	 * means loadFullScreenAdPopup must have run and completed first.
	 */
	public void _showFullScreenAdPopup() {
		_activity.runOnUiThread(new Runnable() {

			public void run() {
				if (_activity.interstitial != null &&
					_activity.interstitial.isLoaded())
				{
					_activity.interstitial.show();
				}
			}
		});
	}

	/**
	 * Masks out the size bits of screenLayout, so both LARGE and XLARGE screens count as tablets,
	 * because the size constants rise from SMALL to XLARGE.
	 */
	public static boolean isTablet(Context c) {
	   return (c.getResources().getConfiguration().screenLayout
	           & Configuration.SCREENLAYOUT_SIZE_MASK)
	           >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for as long as this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set before CreateAdViews and the InterstitialAd constructor run, because both pass
		// _activity as their context.
		_activity = this;

		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// Obtain the shared Tracker instance.
		((BubblesApplication) getApplication()).getTracker(BubblesApplication.TrackerName.APP_TRACKER);

		// Builds the banner view only. No ad is requested until the first _showAdPopup.
		CreateAdViews();

		// The interstitial is created here but not loaded; loading waits for
		// loadFullScreenAdPopup.
		interstitial = new InterstitialAd(_activity);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        _activity.facebook = new Facebook();
	}

	public void _changeAdPopupPos(final boolean down, boolean auto)
	{
		// showAtLocation does nothing on a showing popup, so a showing banner is dismissed and
		// shown again at the new edge.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only a banner that is showing gets moved. A hidden banner stays hidden, and its
				// edge is chosen again by the down argument of the next show.
				if (popUp != null && popUp.isShowing()) {
					_hideAdPopup();
					_showAdPopup(down);
				}
			}
		});
	}

	/**
	 * Keeps popUp after dismissing it, so the next _showAdPopup reuses the popup and the ad
	 * already loaded, without a new request.
	 */
	public void _hideAdPopup() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (adView != null) {
					adView.setEnabled(false);
					adView.setVisibility(View.INVISIBLE);
				}

				if (popUp != null) {
					popUp.dismiss();
				}
			}
		});
	}

	public void _showAdPopup(final boolean down) {
		// Both checks run on the caller's thread. If adView is null or the activity is finishing,
		// nothing is posted.
		if (adView != null)
			if (!isFinishing())
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						// Runs only on the first show: it builds the popup, wraps adView in
						// layout, installs mainLayout as the anchor and requests the banner.
						if (popUp == null) {
							popUp = new PopupWindow(_activity);
							popUp.setWindowLayoutMode(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							popUp.setBackgroundDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							popUp.setClippingEnabled(false);

							layout = new LinearLayout(_activity);

							mainLayout = new LinearLayout(_activity);

							// Cancel out the popup background's padding
							final Rect padding = new Rect();
							popUp.getBackground().getPadding(padding);

							// Negative padding cancels whatever padding the popup background
							// reports, so the banner sits flush against the screen edge.
							layout.setPadding(-padding.left, -padding.top, -padding.right, -padding.bottom);

							ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 0, 0, 0);

							layout.setOrientation(LinearLayout.VERTICAL);
							layout.addView(adView, params);

							popUp.setContentView(layout);

							// mainLayout becomes the activity's content view so that
							// showAtLocation has a view attached to the window to anchor on.
							_activity.setContentView(mainLayout, params);

							// The banner gets one request, made when it is built. Later shows
							// reuse that banner as it is.
							AdRequest adRequest = new AdRequest.Builder().build();
							_activity.adView.loadAd(adRequest);
						}

						adView.setEnabled(true);
						adView.setVisibility(View.VISIBLE);
						// down true places the banner at the bottom edge and false at the top,
						// both with zero offsets.
						if (down)
							popUp.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
						else
							popUp.showAtLocation(mainLayout, Gravity.TOP, 0, 0);
						popUp.update();
					}
				});
	}

	public static void loadFullScreenAdPopup() {
		_activity._loadFullScreenAdPopup();
	}

	/**
	 * Each call sends a fresh request. The result appears only when a later _showFullScreenAdPopup
	 * finds it loaded.
	 */
	public void _loadFullScreenAdPopup() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				AdRequest adRequest = new AdRequest.Builder().build();

				if (interstitial != null)
					interstitial.loadAd(adRequest);
			}
		});
	}

	public static void moreGamesClicked() {
		// This posts to the UI thread, and _moreGamesClicked posts again, so the work runs one
		// turn of the UI loop later.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_activity._moreGamesClicked();
			}
		});
	}

	public void _moreGamesClicked() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Each click builds its own interstitial, kept final so the listener can capture
				// it. It shows itself as soon as it loads, unlike the main interstitial, which
				// waits for an explicit show call.
				final InterstitialAd moreGames = new InterstitialAd(_activity);
				moreGames.setAdUnitId(getResources().getString(R.string.more_games_ad_unit_id));
				moreGames.setAdListener(new AdListener() {
					
					public void onAdLoaded() {
						_activity.runOnUiThread(new Runnable() {
							public void run() {
								if (moreGames != null && moreGames.isLoaded()) {
									moreGames.show();
								}
						
							}
						});
					}
				});

				AdRequest adRequest = new AdRequest.Builder().build();

				moreGames.loadAd(adRequest);

				_activity.SendTracker("More games clicked");
			}
		});
	}

	public static void rateUsClicked() {
		_activity._rateUsClicked();
	}

	public static int getBannerHeight()
	{
		return _activity._getBannerHeight();
	}

	public int _getBannerHeight()
	{
		// SMART_BANNER height depends on the device's screen, so it is measured at runtime in
		// pixels for this activity's display.
		return AdSize.SMART_BANNER.getHeightInPixels(_activity);
	}

	public void _rateUsClicked() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Opens this package's store page through the market scheme. Request code 100
				// comes back through onActivityResult.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(M_RATE_LINK));
	            startActivityForResult(marketIntent, 100);
	            _activity.SendTracker("Rate us clicked");
			}
		});
	}

	private void CreateAdViews()
	{
		adView = new AdView(_activity);
		adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

		interstitial = new InterstitialAd(_activity);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupMainWindowDisplayMode() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private View setSystemUiVisibilityMode() {
        return this.getWindow().getDecorView();
    }

	@Override
	public void onDestroy() {
	    // The banner and its popup are released before the activity tears down its window.
	    if (adView != null) {
	      adView.destroy();
	    }

	    if (popUp != null) {
	      popUp.dismiss();
	    }

	 	super.onDestroy();
	}

	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onStart() {
		super.onStart();

	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setSystemUiVisibilityMode();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setSystemUiVisibilityMode();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The callback manager sees every result first, including codes 100 and 200 from the store
		// intents, before the superclass handles it.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the message centered in a TextView. "Update" opens link and "Skip" only closes the
	 * dialog, and the popup and each button click all send an analytics event.
	 */
	public static void showDialog(final String link, final String message) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_activity.SendTracker("Update dialog poped");

				AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
				dialog.setTitle("Update");
				TextView myMsg = new TextView(_activity);
				myMsg.setText(message);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				dialog.setView(myMsg);
				dialog.setPositiveButton("Update",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								_activity.SendTracker("Update clicked");

								_activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(link)));
							}
						});
				dialog.setNegativeButton("Skip",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								_activity.SendTracker("Skip clicked");
							}
						});

				dialog.show();
			}
		});
	}

	/**
	 * Every event uses the same category, label and value of 1. Only the action changes, so events
	 * are told apart by the string passed in.
	 */
	final void SendTracker(String event)
	{
		Tracker tracker = ((BubblesApplication) getApplication()).getTracker(BubblesApplication.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory("CustomEvent")
		.setAction(event)
		.setLabel("BubblesApplication")
		.setValue(1)
		.build());
	}

	/**
	 * Returns true only when there is an active network that is both connected and available. With
	 * no active network it returns false. It reads _activity, so it needs onCreate to have run.
	 */
	public static boolean HasInternetConnection() {
        ConnectivityManager mgr = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isConnected() && netInfo.isAvailable())
            {
                return true;
            }
            else
            {
                return false;
            }
        } else {
            return false;
        }
    }

	public static void openMarket(String url) {
		Intent MarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		// Clears every intent flag before launching. Request code 200 comes back through
		// onActivityResult.
		MarketIntent.setFlags(0);
		//Start another activity (the Android Market)
		_activity.startActivityForResult(MarketIntent, 200);
	}

	/**
	 * Holds the direction of the last key, with -1 meaning none. Keys outside the table set it
	 * to -1.
	 */
	int directionPressed = -1; // initialize as no movement
    // The keyboard arrow codes are UP =19, RIGHT = 22, LEFT = 21, 
    // DOWN=20, CLICK=23

	@SuppressLint("NewApi")
	public int getDirectionPressed(KeyEvent event) {
        // instanceof is false for null, so a null event leaves directionPressed unchanged, and the
        // previous direction is returned.
        if(event instanceof KeyEvent) {
            if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_LEFT)
                directionPressed = LEFT;
            else if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_RIGHT)
                directionPressed = RIGHT;
            else if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_UP)
                directionPressed = UP;
            else if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_DOWN)
                directionPressed = DOWN;
            else if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_CENTER)
                directionPressed = CENTER;
            else
                directionPressed = -1;
        }

        // For example, KEYCODE_DPAD_UP returns 3 and a letter key returns -1.
        return directionPressed;
    }
	// Left /Right / Up /Down
	static final int CENTER = 0;
    /**
     * These codes are passed to the native keyPressed as its press argument, and -1 is kept for no
     * direction.
     */
    static final int RIGHT = 1;
    static final int LEFT = 2;
    static final int UP = 3;
    static final int DOWN = 4;

	/**
	 * Implemented in the native library. It receives a direction code and a press count.
	 */
	public static native void keyPressed(final int press, final int repCount);

	@Override
	public boolean onKeyDown(int pKeyCode, final KeyEvent pEvent) {
		boolean customRet = false;

		final int press = getDirectionPressed(pEvent);

		// A key reaches the native side only if it is an arrow or center key and not one of the
		// listed system keys. Those system keys fall through to the default handling.
		if( press != -1 && pEvent.getKeyCode() != KeyEvent.KEYCODE_BACK && pEvent.getKeyCode() != KeyEvent.KEYCODE_MENU && pEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && pEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && pEvent.getKeyCode() != KeyEvent.KEYCODE_HOME && pEvent.getKeyCode() != KeyEvent.KEYCODE_SETTINGS)
		{
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					// Sends the repeat count plus one, so the first press sends 1 and the first
					// auto-repeat sends 2.
					keyPressed(press, pEvent.getRepeatCount()+1);
				}
			});
			// Returning true consumes the key, so the superclass never handles a direction key.
			customRet = true;
		}
		else
		{
			customRet = super.onKeyDown(pKeyCode, pEvent);
		}

		return customRet;
	}
}
