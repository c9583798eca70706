/*
 * Binds the about-app fragment layout, whose root is a NestedScrollView, to five plain views and
 * nine nested bindings for included rows and the head bar. inflate packs the LayoutInflater call
 * into a FragmentAboutAppInflateClosure and passes it to AspectAdviceRunner's around advice, which
 * yields the root view. inflate then attaches the root to the parent if asked and hands it to
 * bind. bind finds each required child by ID and wraps the included rows with
 * AboutItemBinding.bind and the head bar with HeadBarBinding.bind. It throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.aspect.AspectAdviceRunner;
import com.ximalaya.jinjinread.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class FragmentAboutAppBinding implements ViewBinding {
	// Static part of the join point for the woven LayoutInflater.inflate call.
	private static JoinPoint.StaticPart inflateStaticPart = null;

	/**
	 * Although it is named differently from the other bindings' root field, this is what getRoot
	 * returns; bind supplies the searched root cast to NestedScrollView.
	 */
	@NonNull
	private final NestedScrollView rootScrollView;

	@NonNull
	public final AppCompatImageView aboutAppIcon;

	@NonNull
	public final AppCompatTextView aboutAppVersionText;

	@NonNull
	public final AppCompatTextView aboutCompanyText;

	@NonNull
	public final TextView appNameText;

	/**
	 * Each AboutItemBinding field is built by AboutItemBinding.bind from the root view of one
	 * included row that bind found by ID.
	 */
	@NonNull
	public final AboutItemBinding businessLicense;

	@NonNull
	public final AboutItemBinding customerServiceTelephone;

	/**
	 * Built by HeadBarBinding.bind from the view with ID headBar.
	 */
	@NonNull
	public final HeadBarBinding headBar;

	@NonNull
	public final AppCompatTextView icpNameText;

	@NonNull
	public final AboutItemBinding policyChildProtection;

	@NonNull
	public final AboutItemBinding policyPermissions;

	@NonNull
	public final AboutItemBinding policyPrivacy;

	@NonNull
	public final AboutItemBinding policyThirdpartSdk;

	@NonNull
	public final AboutItemBinding policyUser;

	@NonNull
	public final AboutItemBinding policyUserInfoList;

	static {
		initStaticParts();
	}

	/**
	 * Describes the LayoutInflater.inflate(int, ViewGroup, boolean) call that each join point in
	 * inflate refers to.
	 */
	private static void initStaticParts() {
		Factory factory = new Factory("FragmentAboutAppBinding.java", FragmentAboutAppBinding.class);
		inflateStaticPart = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
						"resource:root:attachToRoot", "", "android.view.View"), 108);
	}

	/**
	 * Arguments are assigned by position, and eight of them share the type AboutItemBinding. The
	 * call in bind must therefore keep this exact order, or rows are swapped with no error.
	 */
	private FragmentAboutAppBinding(@NonNull NestedScrollView rootView, @NonNull AppCompatImageView aboutAppIcon,
	                                @NonNull AppCompatTextView aboutAppVersionText, @NonNull AppCompatTextView aboutCompanyText,
	                                @NonNull TextView appNameText, @NonNull AboutItemBinding businessLicense, @NonNull AboutItemBinding customerServiceTelephone,
	                                @NonNull HeadBarBinding headBar, @NonNull AppCompatTextView icpNameText, @NonNull AboutItemBinding policyChildProtection,
	                                @NonNull AboutItemBinding policyPermissions, @NonNull AboutItemBinding policyPrivacy, @NonNull AboutItemBinding policyThirdpartSdk,
	                                @NonNull AboutItemBinding policyUser, @NonNull AboutItemBinding policyUserInfoList) {
		this.rootScrollView = rootView;
		this.aboutAppIcon = aboutAppIcon;
		this.aboutAppVersionText = aboutAppVersionText;
		this.aboutCompanyText = aboutCompanyText;
		this.appNameText = appNameText;
		this.businessLicense = businessLicense;
		this.customerServiceTelephone = customerServiceTelephone;
		this.headBar = headBar;
		this.icpNameText = icpNameText;
		this.policyChildProtection = policyChildProtection;
		this.policyPermissions = policyPermissions;
		this.policyPrivacy = policyPrivacy;
		this.policyThirdpartSdk = policyThirdpartSdk;
		this.policyUser = policyUser;
		this.policyUserInfoList = policyUserInfoList;
	}

	@Override
	@NonNull
	public NestedScrollView getRoot() {
		return rootScrollView;
	}

	/**
	 * Does the real inflation when FragmentAboutAppInflateClosure.run is invoked; jp comes from
	 * slot 4 of the closure's state.
	 */
	static final View inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
	                                  boolean attachToParent, JoinPoint jp) {
		return inflater.inflate(layoutId, parent, attachToParent);
	}

	@NonNull
	public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
	                                              boolean attachToParent) {
		try {
			// The join point's arguments are the layout ID, the parent and false, which pair with
			// the signature in inflateStaticPart.
			JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, null, inflater,
					new Object[]{Conversions.intObject(R.layout.fragment_about_app), parent, Conversions.booleanObject(false)});
			// The state order (inflater, boxed layout ID, parent, boxed false, join point) must
			// match the indices that FragmentAboutAppInflateClosure.run reads; the advice's result
			// is cast to View.
			View root = (View) AspectAdviceRunner.getInstance().around
					(new FragmentAboutAppInflateClosure( new Object[]{inflater, Conversions.intObject(R.layout.fragment_about_app), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(16));
			// Inflation is always requested without attaching, so attaching happens only here. If
			// attachToParent is true and parent is null, addView throws a NullPointerException,
			// which rethrow passes on unchanged.
			if (attachToParent) {
				parent.addView(root);
			}
			// A NullPointerException from bind for a missing view is also caught below and
			// rethrown as it is.
			return bind(root);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@NonNull
	public static FragmentAboutAppBinding bind(@NonNull View rootView) {
		// A break leaves id on the ID that failed. For example, a layout without policyAboutUser
		// exits with id equal to R.id.policyAboutUser, the policyUserInfoList lookup never runs,
		// and the bindings already built for earlier rows are discarded.
		int id;
		missingId: {
		id = R.id.aboutAppIv;
		AppCompatImageView aboutAppIv = rootView.findViewById(id);
		if (aboutAppIv == null) {
			break missingId;
		}

		id = R.id.aboutAppVersionTv;
		AppCompatTextView aboutAppVersionTv = rootView.findViewById(id);
		if (aboutAppVersionTv == null) {
			break missingId;
		}

		id = R.id.aboutCompanyTv;
		AppCompatTextView aboutCompanyTv = rootView.findViewById(id);
		if (aboutCompanyTv == null) {
			break missingId;
		}

		id = R.id.appNameTv;
		TextView appNameTv = rootView.findViewById(id);
		if (appNameTv == null) {
			break missingId;
		}

		id = R.id.businessLicense;
		View businessLicense = rootView.findViewById(id);
		if (businessLicense == null) {
			break missingId;
		}
		// The nested binding is created as soon as its view is found, so any exception from
		// AboutItemBinding.bind propagates before the remaining IDs are checked.
		AboutItemBinding businessLicenseBinding = AboutItemBinding.bind(businessLicense);

		id = R.id.customerServiceTelephone;
		View customerServiceTelephone = rootView.findViewById(id);
		if (customerServiceTelephone == null) {
			break missingId;
		}
		AboutItemBinding customerServiceTelephoneBinding = AboutItemBinding.bind(customerServiceTelephone);

		id = R.id.headBar;
		View headBar = rootView.findViewById(id);
		if (headBar == null) {
			break missingId;
		}
		HeadBarBinding headBarBinding = HeadBarBinding.bind(headBar);

		id = R.id.icpName;
		AppCompatTextView icpName = rootView.findViewById(id);
		if (icpName == null) {
			break missingId;
		}

		id = R.id.policyAboutChildProtection;
		View policyAboutChildProtection = rootView.findViewById(id);
		if (policyAboutChildProtection == null) {
			break missingId;
		}
		AboutItemBinding policyAboutChildProtectionBinding = AboutItemBinding.bind(policyAboutChildProtection);

		id = R.id.policyAboutPermissions;
		View policyAboutPermissions = rootView.findViewById(id);
		if (policyAboutPermissions == null) {
			break missingId;
		}
		AboutItemBinding policyAboutPermissionsBinding = AboutItemBinding.bind(policyAboutPermissions);

		id = R.id.policyAboutPrivacy;
		View policyAboutPrivacy = rootView.findViewById(id);
		if (policyAboutPrivacy == null) {
			break missingId;
		}
		AboutItemBinding policyAboutPrivacyBinding = AboutItemBinding.bind(policyAboutPrivacy);

		id = R.id.policyAboutThirdpartSdk;
		View policyAboutThirdpartSdk = rootView.findViewById(id);
		if (policyAboutThirdpartSdk == null) {
			break missingId;
		}
		AboutItemBinding policyAboutThirdpartSdkBinding = AboutItemBinding.bind(policyAboutThirdpartSdk);

		id = R.id.policyAboutUser;
		View policyAboutUser = rootView.findViewById(id);
		if (policyAboutUser == null) {
			break missingId;
		}
		AboutItemBinding policyAboutUserBinding = AboutItemBinding.bind(policyAboutUser);

		id = R.id.policyUserInfoList;
		View policyUserInfoList = rootView.findViewById(id);
		if (policyUserInfoList == null) {
			break missingId;
		}
		AboutItemBinding policyUserInfoListBinding = AboutItemBinding.bind(policyUserInfoList);

		// The NestedScrollView cast happens only after all fourteen lookups succeed; a root of
		// another type then throws ClassCastException.
		return new FragmentAboutAppBinding((NestedScrollView) rootView, aboutAppIv, aboutAppVersionTv, aboutCompanyTv, appNameTv,
				businessLicenseBinding, customerServiceTelephoneBinding, headBarBinding, icpName,
				policyAboutChildProtectionBinding, policyAboutPermissionsBinding, policyAboutPrivacyBinding,
				policyAboutThirdpartSdkBinding, policyAboutUserBinding, policyUserInfoListBinding);
		}
		// Turns the numeric ID into its resource name, so the message identifies the missing view.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	// Rethrows a checked throwable from the advice without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so a checked throwable escapes
		// undeclared; the method never returns normally.
		throw (T) thrown;
	}
}
