/*
 * Inflates the parent center layout and wraps its root; the binding has no child fields.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for the parent center activity layout (activity_parent_center), which looks up no
 * views.
 */
public final class ActivityParentCenterBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	private ActivityParentCenterBinding(@NonNull View rootView) {
		this.rootView = rootView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityParentCenterBinding inflate(@NonNull LayoutInflater inflater) {
		// With a null parent, the root gets no layout params from a container; attachToRoot is
		// false, so the caller adds the view where it is needed.
		return new ActivityParentCenterBinding(inflater.inflate(R.layout.activity_parent_center, null, false));
	}
}
