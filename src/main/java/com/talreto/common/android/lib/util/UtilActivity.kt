/*
 * Fragment helpers: addFragment commits one transaction that adds or re-shows a fragment, and
 * bindBundle fills a fragment's arguments in place so it can be chained after construction.
 */
package com.talreto.common.android.lib.util

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object UtilActivity {
    /**
     * Adds the fragment to the container under its class's simple name as tag; a fragment that is
     * already added (found again by that tag) is shown instead.
     */
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        // Tagging by class name means two instances of one class share a tag.
        val tag = fragment.javaClass.simpleName
        val transaction = fragmentManager.beginTransaction()
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }
}

/**
 * Fills the fragment's arguments (created when absent) and returns the fragment.
 */
fun <T : Fragment> T.bindBundle(block: Bundle.() -> Unit): T {
    // Reusing the existing arguments keeps keys set earlier; block only adds or overwrites.
    arguments = (arguments ?: Bundle()).apply(block)
    return this
}
