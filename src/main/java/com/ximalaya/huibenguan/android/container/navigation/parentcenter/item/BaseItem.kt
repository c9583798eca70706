/*
 * A small base for list rows. bind copies the model into the row's views and routes taps to
 * onClick, which subclasses override. Every view lookup tolerates null, so a missing row or child
 * view is skipped silently.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.item

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ximalaya.jinjinread.android.R

/**
 * One row of a list page (parent center, settings, about; layout about_item): the model's title
 * and value in the row's itemTitle and itemValue, and a tap that does the row's job ([onClick]).
 * The pages hand in their findViewById results as they are: a page without the row binds nothing.
 */
abstract class BaseItem(protected val activity: Activity?, protected val view: View?, protected val model: ItemModel) {

    /** What a row shows: its title and, where it has one, its value. */
    class ItemModel(var title: String = "", var value: String = "")

    open fun bind() {
        view?.findViewById<TextView>(R.id.itemTitle)?.text = model.title
        showValue()
        view?.setOnClickListener { onClick() }
    }

    /**
     * Subclasses call this after changing model.value later, because bind shows only the value the
     * model had at that moment.
     */
    protected fun showValue() {
        view?.findViewById<TextView>(R.id.itemValue)?.text = model.value
    }

    protected open fun onClick() {}
}

/** A row whose tap runs [onClickAction]. */
class ClickItemBinder(private val onClickAction: () -> Unit, view: View?, model: ItemModel) : BaseItem(null, view, model) {
    /**
     * Passes a null activity, so this row's behaviour rests entirely on onClickAction.
     */
    override fun onClick() = onClickAction()
}
