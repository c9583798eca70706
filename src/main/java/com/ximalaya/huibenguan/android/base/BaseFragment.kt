/*
 * Fragment base that inflates getLayoutId without attaching it to the container, leaving that to
 * the fragment manager. initTitleBar is offered for subclasses whose layout includes the head bar.
 */
package com.ximalaya.huibenguan.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.jinjinread.android.R

/**
 * The app's fragments: their layout and the head bar (layout head_bar) inside it.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    /** Reads the fragment's arguments; fragments that take some override it. */
    open fun readArguments() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * Shows [title] in the head bar found in [root]; its back button goes back in the activity.
     */
    fun initTitleBar(root: View, title: String = "") {
        // Both lookups are null-safe, so a root without a head bar is left untouched.
        root.findViewById<TextView>(R.id.headTitle)?.text = title
        // requireActivity throws if the fragment has detached by the time of the click.
        root.findViewById<View>(R.id.backBtn)?.setOnClickListener { requireActivity().onBackPressed() }
    }
}
