package com.elrivik.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import smileys.whatsapp.stickers.msn.R;

/**
 * Shows the splash layout for up to _splashTime ms (4000 = 4 s), or until a touch, and then opens
 * MainActivity.
 */
public class Splash extends Activity {
	private Thread splashTread;
	protected int _splashTime = 4000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_screen);

		//check service and stop it
		SystemConfiguration config = SystemConfiguration.getInstance(this);
		// The overlay service is stopped while the app itself is being opened.
		if (config.isOverlayIconEnabled()) {
			Intent service = new Intent(this, MessengerShortcutService.class);
			stopService(service);
		}
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// Inside run, "this" is the splashTread object, so a notifyAll on splashTread
					// in onTouchEvent ends this wait early.
					synchronized (this) {
						// Wait given period of time or exit
						// on touch
						wait(_splashTime);
					}
				} catch (InterruptedException ex) {
					finish();

					Intent intent = new Intent();
					intent.setClass(Splash.this, MainActivity.class);
					startActivity(intent);
					try {
						sleep(_splashTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				} catch (Throwable e) {
					finish();

					Intent intent = new Intent();
					intent.setClass(Splash.this, MainActivity.class);
					startActivity(intent);
					try {
						sleep(_splashTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					throw e;
				}

				finish();

				Intent intent = new Intent();
				intent.setClass(Splash.this, MainActivity.class);
				startActivity(intent);
				try {
					sleep(_splashTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		// The home screen shortcut is added at most once, as checked by
		// isHomeScreenShortcutInstalled.
		if (!SystemConfiguration.isHomeScreenShortcutInstalled(this)) {
			SystemConfiguration.addShortcut(this);
		}

		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only the press starts the early exit; other touch actions are consumed without effect.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the shortcut service whether the app is in front; onResume sets this back to true.
		MessengerShortcutService.appOnForeground = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MessengerShortcutService.appOnForeground = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindDrawables(findViewById(R.id.RootView));

		System.gc();
	}

	/**
	 * Detaches background callbacks and empties view groups recursively so the destroyed layout's
	 * drawables stop pointing back to it.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView throws on removeAllViews, so its children are skipped.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}		
}
