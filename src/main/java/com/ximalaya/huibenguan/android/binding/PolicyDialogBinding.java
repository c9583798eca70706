/*
 * Binding for the policy dialog: bind resolves its buttons and text views with the labelled-break
 * pattern and fails on the first absent required view.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for the policy dialog layout (view_dialog_policy). The close view is optional.
 */
public final class PolicyDialogBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final View agreeBtn;

	@NonNull
	public final View cancelBtn;

	@Nullable
	public final View closeIV;

	@NonNull
	public final TextView message1TV;

	@NonNull
	public final View modeSwitchBtn;

	@NonNull
	public final TextView titleTV;

	/**
	 * Private: only bind constructs it, so every non-null field was found.
	 */
	private PolicyDialogBinding(@NonNull View rootView, @NonNull View agreeBtn, @NonNull View cancelBtn, @Nullable View closeIV,
	                            @NonNull TextView message1TV, @NonNull View modeSwitchBtn, @NonNull TextView titleTV) {
		this.rootView = rootView;
		this.agreeBtn = agreeBtn;
		this.cancelBtn = cancelBtn;
		this.closeIV = closeIV;
		this.message1TV = message1TV;
		this.modeSwitchBtn = modeSwitchBtn;
		this.titleTV = titleTV;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static PolicyDialogBinding bind(@NonNull View rootView) {
		int id;
		// The lookup order is agree, cancel, message, mode switch, then title. id holds the last
		// required id tried, so an error never names closeIV.
		missingId: {
		id = R.id.agreeBtn;
		View agreeBtn = rootView.findViewById(id);
		if (agreeBtn == null) {
			break missingId;
		}

		id = R.id.cancelBtn;
		View cancelBtn = rootView.findViewById(id);
		if (cancelBtn == null) {
			break missingId;
		}

		// There is no id update and no break here: a layout without closeIV still binds, with
		// closeIV null, so callers must check it.
		View closeIV = rootView.findViewById(R.id.closeIV);

		id = R.id.message1TV;
		TextView message1TV = rootView.findViewById(id);
		if (message1TV == null) {
			break missingId;
		}

		id = R.id.modeSwitchBtn;
		View modeSwitchBtn = rootView.findViewById(id);
		if (modeSwitchBtn == null) {
			break missingId;
		}

		id = R.id.titleTV;
		TextView titleTV = rootView.findViewById(id);
		if (titleTV == null) {
			break missingId;
		}

		return new PolicyDialogBinding(rootView, agreeBtn, cancelBtn, closeIV, message1TV, modeSwitchBtn, titleTV);
		}
		// Runs only after a break; the message carries the resource's full name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
