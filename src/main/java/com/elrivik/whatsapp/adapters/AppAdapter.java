package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.preferences.HapticTouchListener;

import java.lang.ref.WeakReference;
import java.util.List;

import smileys.whatsapp.stickers.msn.R;

/**
 * Adapter for running-app rows with a lock checkbox and icons that load off the UI thread. The
 * static background bitmap and context are shared by every instance and used by
 * DownloadedDrawable, so background is set only by the three-argument constructor and context on
 * each getView before any placeholder is made. A row whose item has no icon gets a
 * DownloadedDrawable placeholder holding a weak link to its ImageDownloaderTask; when a recycled
 * row is rebound, cancelPotentialDownload cancels a load for a different item, and a task sets its
 * icon only if the view still points to it.
 */
public class AppAdapter extends BaseCustomAdapter<RunningAppInfo> {
	
	private OnAppLockChangeListener onAppLockChangeListener;
	private static Bitmap background;
	private static Context context;

	public AppAdapter(Context ctx) {
		super(ctx);
	}

	public AppAdapter(Context ctx, int row_list, List<RunningAppInfo> apps) {
		super(ctx, row_list, apps);
		background =  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RunningAppInfo app = data.get(position);
		context = getContext();

		if (rowView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
			final ViewHolder holder = new ViewHolder();
			holder.textName = (TextView) rowView.findViewById(R.id.lblName);
			holder.textInfo = (TextView) rowView.findViewById(R.id.lblInfo);
			holder.image = (ImageView) rowView.findViewById(R.id.app_icon);
			holder.btnLock = (CheckBox)rowView.findViewById(R.id.btn_lock_app);
			holder.btnLock.setHapticFeedbackEnabled(true);
			holder.btnLock.setOnTouchListener(new HapticTouchListener(3));
			// The listener reads holder.selectedItem instead of a captured item, so a recycled row
			// reports the item it currently shows.
			holder.btnLock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAppLockChangeListener != null) {
						String pkg = holder.selectedItem.getPackageName();
						onAppLockChangeListener.onLockChange(pkg, holder.btnLock.isChecked());
						// The model is updated after the listener call, so its locked flag matches
						// the checkbox when the row is rebound.
						holder.selectedItem.setLocked(holder.btnLock.isChecked());
					}
				}
			});
			rowView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.selectedItem = app;

		holder.textName.setText(new StringBuilder(String.valueOf(app.getName())).append(" ").append(app.getVersion()).toString());
		holder.textInfo.setText(app.getPackageName());
		if (app.getIcon() != null) {
			holder.image.setImageDrawable(app.getIcon());
		} else {
			// Returns false when this same item is already loading into the view, so no second
			// task is started.
			if (cancelPotentialDownload(app, holder.image)) {
				ImageDownloaderTask task = new ImageDownloaderTask(holder.image);
				task.item = app;
				// The placeholder shows the launcher bitmap and marks the view as owned by this
				// task until it finishes.
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				holder.image.setImageDrawable(downloadedDrawable);
				task.execute(app);
			}
		}
		// setChecked does not fire the OnClickListener, so restoring the state here never calls
		// onLockChange.
		holder.btnLock.setChecked(app.isLocked());
		return rowView;
	}
	
	public void setOnAppLockChangeListener(OnAppLockChangeListener onAppLockChangeListener) {
		this.onAppLockChangeListener = onAppLockChangeListener;
	}

	private class ImageDownloaderTask extends AsyncTask<RunningAppInfo, Void, Drawable> {
		private RunningAppInfo item;
		private final WeakReference<ImageView> imageViewReference;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Drawable doInBackground(RunningAppInfo... params) {
			Drawable icon;
			if (params[0].getIcon() != null) {
				icon = params[0].getIcon();
			} else {
				icon = params[0].loadIcon(getContext().getPackageManager());
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Drawable icon) {
			// A cancelled task clears the view only if the view still points to it; a newer task
			// has already replaced the placeholder.
			if (isCancelled()) {
				icon = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				// If the view has been collected, imageView is null and this lookup returns null,
				// so the comparison below fails and nothing is set.
				ImageDownloaderTask imageDownloaderTask = getImageDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with
				// it
				if (this == imageDownloaderTask) {
					imageView.setImageDrawable(icon);
				}
			}
		}
	}

	/**
	 * Example: a row showing item A is recycled for item B while A's icon loads; A's task is
	 * cancelled and true is returned so B gets a new task.
	 */
	static private boolean cancelPotentialDownload(RunningAppInfo item, ImageView imageView) {
		ImageDownloaderTask imageDownloaderTask = getImageDownloaderTask(imageView);
		if (imageDownloaderTask != null) {
			RunningAppInfo loadingItem = imageDownloaderTask.item;
			if ((loadingItem == null) || (!loadingItem.equals(item))) {
				imageDownloaderTask.cancel(true);
			} else {
				// The same item is already being loaded.
				return false;
			}
		}
		return true;
	}

	static private ImageDownloaderTask getImageDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getImageDownloaderTask();
			}
		}
		return null;
	}

	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<ImageDownloaderTask> imageDownloaderTaskReference;

		public DownloadedDrawable(ImageDownloaderTask bitmapDownloaderTask) {
			super(context.getResources(), background);
			imageDownloaderTaskReference = new WeakReference<ImageDownloaderTask>(bitmapDownloaderTask);
		}

		public ImageDownloaderTask getImageDownloaderTask() {
			return imageDownloaderTaskReference.get();
		}
	}


	/**
	 * Called with the row's package name and the checkbox's new checked state.
	 */
	public interface OnAppLockChangeListener {
		void onLockChange(String pkg, boolean lock);
	}
	
	static private class ViewHolder {
		public TextView textName;
		public TextView textInfo;
		public CheckBox btnLock;
		public ImageView image;
		public RunningAppInfo selectedItem;
	}
}
