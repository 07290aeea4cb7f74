/*
 * Shared screen bases: an activity that decodes an optional Route from its intent and adds
 * fragments over its content view, and a dialog built from a subclass layout.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.*
import android.view.*
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    /**
     * Decoded again on every read; null when the intent lacks the extra.
     */
    val route get() = intent.getByteArrayExtra("arg_base_route")?.let(RouteProto.Route::parseFrom)

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}

abstract class BaseDialog : DialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(getLayoutId(), container, false)
}
