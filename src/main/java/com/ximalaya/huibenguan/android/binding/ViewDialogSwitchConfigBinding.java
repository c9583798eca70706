/*
 * Binds the switch-config dialog layout, a ConstraintLayout root, to thirteen required child
 * views: three switch and label pairs, three radio buttons with their RadioGroup and label, a
 * constraint Group and a close button. bind looks up every ID in order. It either builds the
 * binding or throws a NullPointerException naming the first ID it could not find. The class has no
 * inflate method, and inflateInternal is called only from
 * ViewDialogSwitchConfigInflateClosure.run.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ximalaya.jinjinread.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class ViewDialogSwitchConfigBinding implements ViewBinding {
	// Static part of the join point for the woven LayoutInflater.inflate call.
	private static JoinPoint.StaticPart inflateStaticPart = null;

	/**
	 * Returned by getRoot; bind supplies the searched root cast to ConstraintLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * A ConstraintLayout Group applies its visibility to all the views it references; bind only
	 * requires that the Group exists.
	 */
	@NonNull
	public final Group appDevGroup;

	@NonNull
	public final MaterialButton closeButton;

	@NonNull
	public final RadioButton envReleaseRadio;

	@NonNull
	public final RadioGroup envRadioGroup;

	@NonNull
	public final RadioButton envTestRadio;

	@NonNull
	public final TextView envText;

	@NonNull
	public final RadioButton envUatRadio;

	@NonNull
	public final SwitchMaterial logSwitch;

	@NonNull
	public final TextView logText;

	@NonNull
	public final SwitchMaterial xLogDevSwitch;

	@NonNull
	public final TextView xLogDevText;

	@NonNull
	public final SwitchMaterial xLogReportSwitch;

	@NonNull
	public final TextView xLogReportText;

	static {
		initStaticParts();
	}

	/**
	 * Describes LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with parameter
	 * names resource, root and attachToRoot.
	 */
	private static void initStaticParts() {
		Factory factory = new Factory("ViewDialogSwitchConfigBinding.java", ViewDialogSwitchConfigBinding.class);
		inflateStaticPart = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
						"resource:root:attachToRoot", "", "android.view.View"), 102);
	}

	/**
	 * The parameter order differs from the order in which the fields are declared. bind passes
	 * arguments by position, and several share a type (three SwitchMaterial, three RadioButton,
	 * four TextView), so reordering them swaps views silently.
	 */
	private ViewDialogSwitchConfigBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchMaterial xLogDevSwitch, @NonNull TextView xLogDevText,
	                                      @NonNull SwitchMaterial xLogReportSwitch, @NonNull TextView xLogReportText, @NonNull Group appDevGroup,
	                                      @NonNull MaterialButton closeButton, @NonNull RadioButton envReleaseRadio, @NonNull RadioGroup envRadioGroup,
	                                      @NonNull RadioButton envTestRadio, @NonNull TextView envText, @NonNull RadioButton envUatRadio,
	                                      @NonNull SwitchMaterial logSwitch, @NonNull TextView logText) {
		this.rootView = rootView;
		this.xLogDevSwitch = xLogDevSwitch;
		this.xLogDevText = xLogDevText;
		this.xLogReportSwitch = xLogReportSwitch;
		this.xLogReportText = xLogReportText;
		this.appDevGroup = appDevGroup;
		this.closeButton = closeButton;
		this.envReleaseRadio = envReleaseRadio;
		this.envRadioGroup = envRadioGroup;
		this.envTestRadio = envTestRadio;
		this.envText = envText;
		this.envUatRadio = envUatRadio;
		this.logSwitch = logSwitch;
		this.logText = logText;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Does the inflate when the around advice proceeds through ViewDialogSwitchConfigInflateClosure.
	 */
	static final View inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
	                                  boolean attachToParent, JoinPoint jp) {
		return inflater.inflate(layoutId, parent, attachToParent);
	}

	@NonNull
	public static ViewDialogSwitchConfigBinding bind(@NonNull View rootView) {
		// id is set before each search, so a break leaves it on the missing view; if envRg is
		// absent, id ends as R.id.envRg and the five later lookups never run.
		int id;
		missingId: {
		id = R.id.XLogDevSwt;
		SwitchMaterial XLogDevSwt = rootView.findViewById(id);
		if (XLogDevSwt == null) {
			break missingId;
		}

		id = R.id.XLogDevTv;
		TextView XLogDevTv = rootView.findViewById(id);
		if (XLogDevTv == null) {
			break missingId;
		}

		id = R.id.XLogReportSwt;
		SwitchMaterial XLogReportSwt = rootView.findViewById(id);
		if (XLogReportSwt == null) {
			break missingId;
		}

		id = R.id.XLogReportTv;
		TextView XLogReportTv = rootView.findViewById(id);
		if (XLogReportTv == null) {
			break missingId;
		}

		id = R.id.appDevGroup;
		Group appDevGroup = rootView.findViewById(id);
		if (appDevGroup == null) {
			break missingId;
		}

		id = R.id.closeBtn;
		MaterialButton closeBtn = rootView.findViewById(id);
		if (closeBtn == null) {
			break missingId;
		}

		id = R.id.envReleaseRb;
		RadioButton envReleaseRb = rootView.findViewById(id);
		if (envReleaseRb == null) {
			break missingId;
		}

		// The RadioGroup is looked up on its own; bind does not check whether the three radio
		// buttons sit inside it.
		id = R.id.envRg;
		RadioGroup envRg = rootView.findViewById(id);
		if (envRg == null) {
			break missingId;
		}

		id = R.id.envTestRb;
		RadioButton envTestRb = rootView.findViewById(id);
		if (envTestRb == null) {
			break missingId;
		}

		id = R.id.envTv;
		TextView envTv = rootView.findViewById(id);
		if (envTv == null) {
			break missingId;
		}

		id = R.id.envUatRb;
		RadioButton envUatRb = rootView.findViewById(id);
		if (envUatRb == null) {
			break missingId;
		}

		id = R.id.logSwt;
		SwitchMaterial logSwt = rootView.findViewById(id);
		if (logSwt == null) {
			break missingId;
		}

		id = R.id.logTv;
		TextView logTv = rootView.findViewById(id);
		if (logTv == null) {
			break missingId;
		}

		// The root is cast only after all thirteen lookups succeed, so a root of another type
		// fails here with ClassCastException.
		return new ViewDialogSwitchConfigBinding((ConstraintLayout) rootView, XLogDevSwt, XLogDevTv, XLogReportSwt, XLogReportTv, appDevGroup, closeBtn,
				envReleaseRb, envRg, envTestRb, envTv, envUatRb, logSwt, logTv);
		}
		// Reached only through a break; getResourceName gives the missing ID's resource name for
		// the exception message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
