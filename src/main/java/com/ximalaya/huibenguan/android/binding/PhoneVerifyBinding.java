/*
 * Binding for the SMS login page. inflate builds the layout, and bind resolves its views, each
 * through find, which throws on the first absent id. The head bar is nested: find locates its
 * included root by titleBar and hands it to HeadBarBinding.bind.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for the SMS login page (layout fragment_phone_verify).
 */
public final class PhoneVerifyBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final HeadBarBinding titleBar;

	@NonNull
	public final TextView titleTV;

	@NonNull
	public final View inputLayout;

	@NonNull
	public final EditText phoneNumET;

	@NonNull
	public final View clearBtn;

	@NonNull
	public final View nextBtn;

	@NonNull
	public final View policyLayout;

	@NonNull
	public final View policyCheckArea;

	@NonNull
	public final View policyCheckBox;

	@NonNull
	public final TextView legTV;

	@NonNull
	public final View skipBtn;

	@NonNull
	public final View closeBtn;

	/**
	 * Lookups run in field order, so the exception names the first absent view; the constructor is
	 * the only place where views are resolved.
	 */
	private PhoneVerifyBinding(@NonNull View rootView) {
		this.rootView = rootView;
		// A missing titleBar fails here; a titleBar that lacks backBtn or headTitle fails inside
		// HeadBarBinding.bind.
		this.titleBar = HeadBarBinding.bind(find(rootView, R.id.titleBar));
		this.titleTV = find(rootView, R.id.titleTV);
		this.inputLayout = find(rootView, R.id.inputLayout);
		this.phoneNumET = find(rootView, R.id.phoneNumET);
		this.clearBtn = find(rootView, R.id.clearBtn);
		this.nextBtn = find(rootView, R.id.nextBtn);
		this.policyLayout = find(rootView, R.id.policyLayout);
		this.policyCheckArea = find(rootView, R.id.policyCheckArea);
		this.policyCheckBox = find(rootView, R.id.policyCheckBox);
		this.legTV = find(rootView, R.id.legTV);
		this.skipBtn = find(rootView, R.id.skipBtn);
		this.closeBtn = find(rootView, R.id.closeBtn);
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static PhoneVerifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
	                                         boolean attachToParent) {
		// The layout is inflated unattached and added by hand when asked, while the parent still
		// supplies its layout params.
		View root = inflater.inflate(R.layout.fragment_phone_verify, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static PhoneVerifyBinding bind(@NonNull View rootView) {
		return new PhoneVerifyBinding(rootView);
	}

	/**
	 * The generic return lets each field take its declared type without a cast; a view of the
	 * wrong type fails with a ClassCastException at the assignment.
	 */
	private static <T extends View> T find(View rootView, int id) {
		T view = rootView.findViewById(id);
		if (view == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
		}
		return view;
	}
}
