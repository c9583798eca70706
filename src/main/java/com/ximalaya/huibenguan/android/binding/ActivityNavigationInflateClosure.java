/*
 * Holds the arguments of one layout inflation and, when run, unboxes them to call
 * ActivityNavigationBinding.inflateInternal; run ignores its args parameter and reads only state,
 * in the order that ActivityNavigationBinding.inflate fixed.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ActivityNavigationInflateClosure extends AroundClosure {
	public ActivityNavigationInflateClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return ActivityNavigationBinding.inflateInternal((LayoutInflater) state[0], Conversions.intValue(state[1]),
				(ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
	}
}
