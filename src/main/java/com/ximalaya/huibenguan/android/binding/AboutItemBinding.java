/*
 * View binding for one row of the about page: bind looks up the title and value text views in an
 * inflated row and fails at once if either is absent.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for one row of the about page (layout about_item): a title and a value.
 */
public final class AboutItemBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final TextView itemTitle;

	@NonNull
	public final TextView itemValue;

	private AboutItemBinding(@NonNull View rootView, @NonNull TextView itemTitle, @NonNull TextView itemValue) {
		this.rootView = rootView;
		this.itemTitle = itemTitle;
		this.itemValue = itemValue;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static AboutItemBinding bind(@NonNull View rootView) {
		int id;
		// The labelled block is left by a break on the first absent view, and id then holds that
		// view's id for the error below.
		missingId: {
		id = R.id.itemTitle;
		TextView itemTitle = rootView.findViewById(id);
		if (itemTitle == null) {
			break missingId;
		}

		id = R.id.itemValue;
		TextView itemValue = rootView.findViewById(id);
		if (itemValue == null) {
			break missingId;
		}

		return new AboutItemBinding(rootView, itemTitle, itemValue);
		}
		// getResourceName gives the full package, type and entry name, so the exception names the
		// view.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
