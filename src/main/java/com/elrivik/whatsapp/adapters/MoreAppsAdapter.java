package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import k.gcm.lib.model.MoreAppsModel;

/**
 * Binds a more-apps model to a row through the holder views found under KEY_TITLE, KEY_DESCRIPTION
 * and KEY_ICON. Title and description get the configured colours and optional typeface, the
 * description is rendered from HTML, and the icon is loaded from the model's image URL by the
 * shared ImageLoader. Tapping a row opens the model's app URL with ACTION_VIEW. Only the
 * five-argument constructor builds the image display options.
 */
public class MoreAppsAdapter extends BaseCustomArrayAdapter<MoreAppsModel> {

	private Typeface typeFace;
	private int colorTitle;
	private int colorDescription;
	private int defaultDrawableRes;
	private DisplayImageOptions options;

	public static final String KEY_TITLE = "key_title";
	public static final String KEY_DESCRIPTION = "key_desc";
	public static final String KEY_ICON = "key_icon";

	public MoreAppsAdapter(Context context) {
		super(context, 0);
		colorTitle = Color.BLACK;
		colorDescription = Color.BLACK;
	}

	public MoreAppsAdapter(Context ctx, int viewResourceId) {
		super(ctx, viewResourceId);
		colorTitle = Color.BLACK;
		colorDescription = Color.BLACK;	
	}

	public MoreAppsAdapter(Context ctx, int row_list, List<MoreAppsModel> data,
			HashMap<String, Integer> viewIds, int defaultDrawableRes) {
		super(ctx, row_list, data, viewIds);
		colorTitle = Color.BLACK;
		colorDescription = Color.BLACK;	

		this.defaultDrawableRes = defaultDrawableRes;

		// Options keep loaded images in memory, show the default drawable while loading, for an
		// empty URL and on failure, and decode as RGB_565.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(this.defaultDrawableRes)
				.showImageForEmptyUri(this.defaultDrawableRes)
				.showImageOnFail(this.defaultDrawableRes)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getCustomView(int position, View view, ViewGroup parent,
			BaseViewHolder holder, final MoreAppsModel item) {

		// The view ids map must contain these three keys with views of these types, or the casts
		// and calls below fail.
		TextView tvTitle = (TextView) holder.views.get(KEY_TITLE);
		TextView tvDesc = (TextView) holder.views.get(KEY_DESCRIPTION);
		ImageView ivIcon = (ImageView) holder.views.get(KEY_ICON);

		if (typeFace != null) {
			tvTitle.setTypeface(typeFace);
			tvDesc.setTypeface(typeFace);
		}

		tvTitle.setTextColor(colorTitle);
		tvTitle.setText(item.getAppName());
		tvDesc.setTextColor(colorDescription);
		// The description is parsed as HTML, so markup in it is rendered, not shown as text.
		tvDesc.setText(Html.fromHtml(item.getAppDescription()));

		String url = item.getAppImageUrl();

		ivIcon.setTag(url);

		// The default is set first so a recycled row does not keep the previous app's icon while
		// the new one loads.
		ivIcon.setImageResource(defaultDrawableRes);
		ImageLoader.getInstance().displayImage(url, ivIcon, options);

		// The listener is replaced on each bind, so a recycled row opens its current item's URL.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAppUrl())));
			}
		});

		return view;
	}

	/**
	 * Changes only the placeholder set in getCustomView; the options built in the constructor keep
	 * the earlier value.
	 */
	public void setDefaultDrawableRes(int defaultDrawableRes) {
		this.defaultDrawableRes = defaultDrawableRes;
	}

	/**
	 * Colour and typeface setters take effect on rows bound after the call.
	 */
	public void setColorTitle(int colorTitle) {
		this.colorTitle = colorTitle;
	}
	
	public void setColorDescription(int colorDescription) {
		this.colorDescription = colorDescription;
	}

	public void setTypeFace(Typeface typeFace) {
		this.typeFace = typeFace;
	}
}
