/*
 * Shows a read-task tips dialog with two buttons. Either button passes the clicked view to the
 * listener given to show and then closes the dialog.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.hushakz.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    /**
     * Set only by show and kept in memory, so a dialog recreated by the system has no listener and
     * its buttons just dismiss it.
     */
    private var listener: ((v: View) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_task_tips
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The listener runs before dismissal, and callers tell the buttons apart by the view's id.
        listener?.invoke(v)
        dismiss()
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (v: View) -> Unit) {
            val dialog = ReadTaskTipsDialog()
            dialog.listener = listener
            dialog.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
}
