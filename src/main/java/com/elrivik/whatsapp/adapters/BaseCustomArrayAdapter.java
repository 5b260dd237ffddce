package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Array adapter that inflates one row layout and finds each row's child views once, storing them
 * in a BaseViewHolder keyed by the same strings as viewIds. getView reuses the holder through the
 * view tag and hands the row, holder and item to the subclass's getCustomView. With the
 * two-argument constructor both the list and the id map start empty, so holders hold no views.
 */
public abstract class BaseCustomArrayAdapter<T> extends ArrayAdapter<T> {

	protected LayoutInflater mInflater;
	protected int mViewResourceId;
	protected HashMap<String, Integer> viewIds;

	public abstract View getCustomView(int position, View convertView,
			ViewGroup parent, BaseViewHolder holder, T item);

	/**
	 * Runs once per inflated row; a key whose id is not in the layout maps to null.
	 */
	protected BaseViewHolder initHolder(View container) {
		BaseViewHolder holder = new BaseViewHolder();

		Set<String> keys = viewIds.keySet();
		for (String key : keys) {
			holder.views.put(key, container.findViewById(viewIds.get(key)));
		}

		return holder;
	}

	public BaseCustomArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<T>(), new HashMap<String, Integer>());
	}

	public BaseCustomArrayAdapter(Context ctx, int row_list, List<T> data,
			HashMap<String, Integer> viewIds) {
		super(ctx, row_list, data);
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewResourceId = row_list;
		this.viewIds = viewIds;
	}

	protected View getInflatedView() {
		return mInflater.inflate(mViewResourceId, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder;
		if (convertView == null) {
			convertView = getInflatedView();
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows already carry the holder made when they were inflated.
			holder = (BaseViewHolder) convertView.getTag();
		}

		return getCustomView(position, convertView != null ? convertView
				: getInflatedView(), parent, holder, getItem(position));
	}

	public class BaseViewHolder {
		protected HashMap<String, View> views = new HashMap<String, View>();
	}
}
