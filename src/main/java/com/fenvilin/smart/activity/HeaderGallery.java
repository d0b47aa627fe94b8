/*
 * Wraps Gallery's item-click callback so that callers get only the tapped thumbnail's position,
 * without the parent, view and row id.
 */
package com.fenvilin.smart.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Thumbnail strip of the picture viewer; a tapped thumbnail reports only its position.
 */
@SuppressWarnings("deprecation")
public class HeaderGallery extends Gallery {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	public HeaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any item-click listener set before. The wrapper calls listener without a check, so
	 * it must not be null.
	 */
	public void setOnItemClickListener(final IOnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}
}
