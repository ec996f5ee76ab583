/*
 * Exposes the adapter's empty-view container for untyped reading and writing, plus fixed name,
 * owner and signature metadata.
 */
package com.chad.library.adapter.base

import android.widget.FrameLayout
import kotlin.reflect.KDeclarationContainer

/** Reference to [BaseQuickAdapter.mEmptyLayout] bound to [adapter]. */
internal class SetEmptyViewProperty(private val adapter: BaseQuickAdapter<*, *>) {

    fun get(): Any? {
        return adapter.mEmptyLayout
    }

    fun set(value: Any?) {
        // Null clears the field; any non-null value that is not a FrameLayout throws
        // ClassCastException.
        adapter.mEmptyLayout = value as FrameLayout?
    }

    val name: String get() = """mEmptyLayout"""

    val owner: KDeclarationContainer get() = BaseQuickAdapter::class

    val signature: String
        get() = """getMEmptyLayout()Landroid/widget/FrameLayout;"""
}
