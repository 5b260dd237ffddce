package com.dorsarix.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.dorsarix.plus.utils.AppUtils;

/**
 * Shows the splash layout for up to _splashTime ms (4000 = 4 s), or until a touch, and then opens
 * MainActivity.
 */
public class SplashActivity extends Activity {
	private Thread splashThread;
	protected int _splashTime = 4000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_screen);

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// Inside run, "this" is the splashThread object, so a notifyAll on splashThread
					// in onTouchEvent ends this wait early.
					synchronized (this) {
						// Wait given period of time or exit
						// on touch
						wait(_splashTime);
					}
				} catch (InterruptedException ex) {
					finish();

					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, MainActivity.class);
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
					intent.setClass(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					try {
						sleep(_splashTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					throw e;
				}

				// Nothing opens once Back has left the splash; after a rotation the new splash opens
				// the main screen.
				if (isFinishing() || isChangingConfigurations()) {
					return;
				}

				finish();

				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, MainActivity.class);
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
		if (!AppUtils.isHomeScreenShortcutInstalled(this)) {
			AppUtils.addShortcut(this);
		}

		splashThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only the press starts the early exit; other touch actions are consumed without effect.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (splashThread) {
				splashThread.notifyAll();
			}
		}
		return true;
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
