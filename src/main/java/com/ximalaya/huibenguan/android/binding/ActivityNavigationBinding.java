/*
 * Binds the navigation activity's layout to typed references for six required child views. inflate
 * packs the LayoutInflater call into an ActivityNavigationInflateClosure and hands it to
 * AspectAdviceRunner's around advice, whose result is the root view. inflate then attaches that
 * root to the parent if asked and passes it to bind. bind looks up each ID in turn and builds the
 * binding, or throws a NullPointerException naming the first ID it could not find. The static
 * initializer must run before inflate, because every join point is built from inflateStaticPart.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.aspect.AspectAdviceRunner;
import com.ximalaya.jinjinread.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class ActivityNavigationBinding implements ViewBinding {
	// Static part of the join point for the woven LayoutInflater.inflate call.
	private static JoinPoint.StaticPart inflateStaticPart = null;

	/**
	 * Returned by getRoot; it is the same object as rootLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ConstraintLayout loadingStepLayout;

	@NonNull
	public final LottieAnimationView loadingAnimation;

	@NonNull
	public final ConstraintLayout rootLayout;

	@NonNull
	public final ImageView mainBackground;

	@NonNull
	public final FrameLayout navHostFragment;

	@NonNull
	public final LottieAnimationView playingAnimation;

	@NonNull
	public final TextView tipText;

	static {
		initStaticParts();
	}

	/**
	 * Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) that returns View, with
	 * parameters named resource, root and attachToRoot; Factory.makeJP in inflate reuses this
	 * description on every call.
	 */
	private static void initStaticParts() {
		Factory factory = new Factory("ActivityNavigationBinding.java", ActivityNavigationBinding.class);
		inflateStaticPart = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
						"resource:root:attachToRoot", "", "android.view.View"), 74);
	}

	/**
	 * bind passes the same view for rootView and rootLayout, so the two fields refer to one
	 * object.
	 */
	private ActivityNavigationBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
	                                  @NonNull ConstraintLayout loadingStepLayout, @NonNull LottieAnimationView loadingAnimation,
	                                  @NonNull ImageView mainBackground, @NonNull FrameLayout navHostFragment,
	                                  @NonNull LottieAnimationView playingAnimation, @NonNull TextView tipText) {
		this.rootView = rootView;
		this.rootLayout = rootLayout;
		this.loadingStepLayout = loadingStepLayout;
		this.loadingAnimation = loadingAnimation;
		this.mainBackground = mainBackground;
		this.navHostFragment = navHostFragment;
		this.playingAnimation = playingAnimation;
		this.tipText = tipText;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
		// With a null parent and no attaching, the inflated root gets no layout params generated
		// from a container.
		return inflate(inflater, null, false);
	}

	/**
	 * Does the actual inflation once ActivityNavigationInflateClosure.run is invoked; jp arrives
	 * from slot 4 of the closure's state.
	 */
	static final View inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
	                                  boolean attachToParent, JoinPoint jp) {
		return inflater.inflate(layoutId, parent, attachToParent);
	}

	@NonNull
	public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
	                                                boolean attachToParent) {
		try {
			// The join point takes the inflater as its target and the layout ID, parent and false
			// as its arguments, matching the signature held in inflateStaticPart.
			JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, null, inflater,
					new Object[]{Conversions.intObject(R.layout.activity_navigation), parent, Conversions.booleanObject(false)});
			// The state array must list the inflater, the boxed layout ID, the parent, boxed false
			// and the join point in exactly this order, because
			// ActivityNavigationInflateClosure.run reads them back by index 0 to 4; whatever the
			// advice returns is cast to View.
			View root = (View) AspectAdviceRunner.getInstance().around
					(new ActivityNavigationInflateClosure( new Object[]{inflater, Conversions.intObject(R.layout.activity_navigation), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(16));
			// Inflation always asks for no attaching, so attaching happens only here; parent must
			// be non-null when attachToParent is true, or addView throws a NullPointerException.
			if (attachToParent) {
				parent.addView(root);
			}
			return bind(root);
		} catch (Throwable thrown) {
			// Every throwable, including bind's NullPointerException for a missing view, passes
			// through rethrow unchanged rather than wrapped.
			throw rethrow(thrown);
		}
	}

	@NonNull
	public static ActivityNavigationBinding bind(@NonNull View rootView) {
		// The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
		// ClassCastException before any ID is checked.
		ConstraintLayout rootLayout = (ConstraintLayout) rootView;
		int id;
		// id is assigned before each search, so a break leaves it on the view that was not found;
		// for example, if nav_host_fragment is absent, the block exits with id equal to
		// R.id.nav_host_fragment and the lookups for playingAV and tip2 never run.
		missingId: {
		id = R.id.loadingStep2;
		ConstraintLayout loadingStep2 = rootView.findViewById(id);
		if (loadingStep2 == null) {
			break missingId;
		}

		id = R.id.lottieLoadingSetp2;
		LottieAnimationView lottieLoadingSetp2 = rootView.findViewById(id);
		if (lottieLoadingSetp2 == null) {
			break missingId;
		}

		id = R.id.mainPageBackground;
		ImageView mainPageBackground = rootView.findViewById(id);
		if (mainPageBackground == null) {
			break missingId;
		}

		id = R.id.nav_host_fragment;
		FrameLayout navHostFragment = rootView.findViewById(id);
		if (navHostFragment == null) {
			break missingId;
		}

		id = R.id.playingAV;
		LottieAnimationView playingAV = rootView.findViewById(id);
		if (playingAV == null) {
			break missingId;
		}

		id = R.id.tip2;
		TextView tip2 = rootView.findViewById(id);
		if (tip2 == null) {
			break missingId;
		}

		return new ActivityNavigationBinding((ConstraintLayout) rootView, rootLayout, loadingStep2, lottieLoadingSetp2,
				mainPageBackground, navHostFragment, playingAV, tip2);
		}
		// getResourceName turns the numeric ID into its full resource name, so the message names
		// the missing view.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	// Rethrows a checked throwable from the advice without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so this unchecked cast lets a
		// checked throwable escape undeclared; the method never returns, and its return type only
		// lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
