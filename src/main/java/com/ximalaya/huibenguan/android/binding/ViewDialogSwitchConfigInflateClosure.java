/*
 * Stores the arguments of one inflation and, when run, unboxes state slots 0 to 4 to call
 * ViewDialogSwitchConfigBinding.inflateInternal; run ignores its own args parameter.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDialogSwitchConfigInflateClosure extends AroundClosure {
	public ViewDialogSwitchConfigInflateClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return ViewDialogSwitchConfigBinding.inflateInternal((LayoutInflater) state[0], Conversions.intValue(state[1]),
				(ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
	}
}
