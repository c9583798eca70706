/*
 * Captures the arguments of one about-app inflation and, when run, unboxes them from state to call
 * FragmentAboutAppBinding.inflateInternal; the args parameter of run is not used.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FragmentAboutAppInflateClosure extends AroundClosure {
	public FragmentAboutAppInflateClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return FragmentAboutAppBinding.inflateInternal((LayoutInflater) state[0], Conversions.intValue(state[1]),
				(ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
	}
}
