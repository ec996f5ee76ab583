/*
 * Gives untyped get and set access to the adapter's header layout, along with constant name, owner
 * and signature metadata.
 */
package com.chad.library.adapter.base

import android.widget.LinearLayout
import kotlin.reflect.KDeclarationContainer

/** Reference to [BaseQuickAdapter.mHeaderLayout] bound to [adapter]. */
internal class HeaderLayoutProperty(private val adapter: BaseQuickAdapter<*, *>) {

    fun get(): Any? {
        return adapter.mHeaderLayout
    }

    fun set(value: Any?) {
        adapter.mHeaderLayout = value as LinearLayout?
    }

    val name: String get() = """mHeaderLayout"""

    val owner: KDeclarationContainer get() = BaseQuickAdapter::class

    /**
     * JVM descriptor of the getter: no parameters, returning android.widget.LinearLayout.
     */
    val signature: String
        get() = """getMHeaderLayout()Landroid/widget/LinearLayout;"""
}
