/*
 * Exposes the adapter's footer layout for untyped reading and writing, plus fixed name, owner and
 * signature metadata.
 */
package com.chad.library.adapter.base

import android.widget.LinearLayout
import kotlin.reflect.KDeclarationContainer

/** Reference to [BaseQuickAdapter.mFooterLayout] bound to [adapter]. */
internal class AddFooterViewProperty(val adapter: BaseQuickAdapter<*, *>) {

    fun get(): Any? {
        return adapter.mFooterLayout
    }

    fun set(value: Any?) {
        // Null clears the field; any non-null value that is not a LinearLayout throws
        // ClassCastException.
        adapter.mFooterLayout = value as LinearLayout?
    }

    val name: String get() = """mFooterLayout"""

    val owner: KDeclarationContainer get() = BaseQuickAdapter::class

    val signature: String
        get() = """getMFooterLayout()Landroid/widget/LinearLayout;"""
}
