/*
 * Binding for the shared head bar, built by bind from an existing root. Page bindings such as
 * PhoneVerifyBinding also nest it, binding it on their titleBar view.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for the head bar (layout head_bar): a back button and the page title.
 */
public final class HeadBarBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final View backBtn;

	@NonNull
	public final TextView headTitle;

	private HeadBarBinding(@NonNull View rootView, @NonNull View backBtn, @NonNull TextView headTitle) {
		this.rootView = rootView;
		this.backBtn = backBtn;
		this.headTitle = headTitle;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static HeadBarBinding bind(@NonNull View rootView) {
		int id;
		// Same labelled-break pattern: the first absent view, with the back button checked first,
		// ends the block and is named in the exception.
		missingId: {
		id = R.id.backBtn;
		View backBtn = rootView.findViewById(id);
		if (backBtn == null) {
			break missingId;
		}

		id = R.id.headTitle;
		TextView headTitle = rootView.findViewById(id);
		if (headTitle == null) {
			break missingId;
		}

		return new HeadBarBinding(rootView, backBtn, headTitle);
		}
		String missingId = rootView.getResources().getResourceName(id);
		// Throws rather than returning null, so callers never hold a partial head bar.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
