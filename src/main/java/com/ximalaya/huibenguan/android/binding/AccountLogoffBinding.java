/*
 * View binding for the account-deletion dialog: bind resolves the close and confirm views and the
 * title and content texts in one pass, and returns a binding only when all four exist.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.jinjinread.android.R;

/**
 * Binding for the account-deletion (logoff) dialog layout (view_dialog_account_logoff).
 */
public final class AccountLogoffBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final View closeBtn;

	@NonNull
	public final View confirmBtn;

	@NonNull
	public final TextView confirmContentTV;

	@NonNull
	public final TextView confirmTitleTV;

	/**
	 * Private: instances come only from bind, so every field is non-null.
	 */
	private AccountLogoffBinding(@NonNull View rootView, @NonNull View closeBtn, @NonNull View confirmBtn,
	                             @NonNull TextView confirmContentTV, @NonNull TextView confirmTitleTV) {
		this.rootView = rootView;
		this.closeBtn = closeBtn;
		this.confirmBtn = confirmBtn;
		this.confirmContentTV = confirmContentTV;
		this.confirmTitleTV = confirmTitleTV;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountLogoffBinding bind(@NonNull View rootView) {
		int id;
		// Checks run in field order, and id is reassigned before each lookup, so the error names
		// the first absent view. For example, a layout lacking confirmBtn reports confirmBtn even
		// if the text views are absent too.
		missingId: {
		id = R.id.closeBtn;
		View closeBtn = rootView.findViewById(id);
		if (closeBtn == null) {
			break missingId;
		}

		id = R.id.confirmBtn;
		View confirmBtn = rootView.findViewById(id);
		if (confirmBtn == null) {
			break missingId;
		}

		id = R.id.confirmContentTV;
		TextView confirmContentTV = rootView.findViewById(id);
		if (confirmContentTV == null) {
			break missingId;
		}

		id = R.id.confirmTitleTV;
		TextView confirmTitleTV = rootView.findViewById(id);
		if (confirmTitleTV == null) {
			break missingId;
		}

		return new AccountLogoffBinding(rootView, closeBtn, confirmBtn, confirmContentTV, confirmTitleTV);
		}
		// Reached only through a break; the NullPointerException carries the full resource name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
