/*
 * Binds the update-check dialog layout, a ConstraintLayout root, to typed references for its seven
 * required child views. The class has no inflate method, so callers inflate the layout themselves
 * and pass the root to bind. bind looks up each ID in turn and either builds the binding or throws
 * a NullPointerException naming the first ID it could not find. The static initializer prepares
 * inflateStaticPart, which describes a LayoutInflater.inflate call.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.jinjinread.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class DialogCheckupdateLayoutBinding implements ViewBinding {
	// Static part of the join point for the woven LayoutInflater.inflate call.
	private static JoinPoint.StaticPart inflateStaticPart = null;

	/**
	 * This is the same view that bind searched, cast to ConstraintLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final MaterialButton updateCancelButton;

	@NonNull
	public final MaterialButton updateConfirmButton;

	@NonNull
	public final TextView updateContentText;

	@NonNull
	public final ScrollView updateScrollView;

	@NonNull
	public final ImageView updateTitleIcon;

	@NonNull
	public final ConstraintLayout updateContentLayout;

	@NonNull
	public final TextView updateTitleText;

	static {
		initStaticParts();
	}

	/**
	 * Builds the description of LayoutInflater.inflate(int, ViewGroup, boolean) returning View,
	 * with parameter names resource, root and attachToRoot.
	 */
	private static void initStaticParts() {
		Factory factory = new Factory("DialogCheckupdateLayoutBinding.java", DialogCheckupdateLayoutBinding.class);
		inflateStaticPart = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
						"resource:root:attachToRoot", "", "android.view.View"), 74);
	}

	/**
	 * The field names differ from the layout IDs; for example, bind maps updateCheckCancelBtn to
	 * updateCancelButton and updateCheckcontentCL to updateContentLayout. The mapping is by
	 * argument position, and two pairs of parameters share a type (MaterialButton and TextView),
	 * so reordering them here would swap views without any error.
	 */
	private DialogCheckupdateLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton updateCancelButton,
	                                       @NonNull MaterialButton updateConfirmButton, @NonNull TextView updateContentText,
	                                       @NonNull ScrollView updateScrollView, @NonNull ImageView updateTitleIcon,
	                                       @NonNull ConstraintLayout updateContentLayout, @NonNull TextView updateTitleText) {
		this.rootView = rootView;
		this.updateCancelButton = updateCancelButton;
		this.updateConfirmButton = updateConfirmButton;
		this.updateContentText = updateContentText;
		this.updateScrollView = updateScrollView;
		this.updateTitleIcon = updateTitleIcon;
		this.updateContentLayout = updateContentLayout;
		this.updateTitleText = updateTitleText;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogCheckupdateLayoutBinding bind(@NonNull View rootView) {
		// id always holds the ID being searched; a break leaves it on the missing one, so if
		// updateCheckScrollView is absent, id is R.id.updateCheckScrollView and the last three
		// lookups are skipped.
		int id;
		missingId: {
		id = R.id.updateCheckCancelBtn;
		MaterialButton updateCheckCancelBtn = rootView.findViewById(id);
		if (updateCheckCancelBtn == null) {
			break missingId;
		}

		id = R.id.updateCheckConfirmBtn;
		MaterialButton updateCheckConfirmBtn = rootView.findViewById(id);
		if (updateCheckConfirmBtn == null) {
			break missingId;
		}

		id = R.id.updateCheckContentTv;
		TextView updateCheckContentTv = rootView.findViewById(id);
		if (updateCheckContentTv == null) {
			break missingId;
		}

		id = R.id.updateCheckScrollView;
		ScrollView updateCheckScrollView = rootView.findViewById(id);
		if (updateCheckScrollView == null) {
			break missingId;
		}

		id = R.id.updateCheckTitleIv;
		ImageView updateCheckTitleIv = rootView.findViewById(id);
		if (updateCheckTitleIv == null) {
			break missingId;
		}

		id = R.id.updateCheckcontentCL;
		ConstraintLayout updateCheckcontentCL = rootView.findViewById(id);
		if (updateCheckcontentCL == null) {
			break missingId;
		}

		id = R.id.updateTitleTv;
		TextView updateTitleTv = rootView.findViewById(id);
		if (updateTitleTv == null) {
			break missingId;
		}

		// The root is cast only after all seven lookups succeed, so a root that is not a
		// ConstraintLayout but has every ID present fails here with ClassCastException.
		return new DialogCheckupdateLayoutBinding((ConstraintLayout) rootView, updateCheckCancelBtn, updateCheckConfirmBtn,
				updateCheckContentTv, updateCheckScrollView, updateCheckTitleIv, updateCheckcontentCL, updateTitleTv);
		}
		// This is reached only through a break; getResourceName supplies the ID's resource name
		// for the message, and the exception goes straight to the caller.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
