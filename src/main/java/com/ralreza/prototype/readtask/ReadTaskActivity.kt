/*
 * Starts a screen that hosts a list fragment showing reading items. Once its view exists, the
 * fragment asks a presenter for the items. It shows their titles in a simple list, or on failure a
 * short toast with the error message. The fragment attaches the presenter before requesting and
 * detaches it when its view is destroyed.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.news.hushakz.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the earlier fragment itself.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(route))
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            if (route != null) {
                // The route travels as protobuf-serialized bytes under "arg_base_route", and a
                // null route leaves the extra out entirely.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }
}

class ReadTaskFragment : ListFragment(), ReadTaskContact.View {

    /**
     * Built lazily on first use in onViewCreated, when the fragment is attached and getString can
     * resolve the API URL.
     */
    private val presenter by lazy { ReadTaskPresenter(NetModel(getString(R.string.api_url)), YHandler()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching first ensures the result of getItems has a view to reach.
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadingItem>?, exception: Exception?) {
        // When items are null, shows the exception's message, which may itself be null, as a toast
        // and stops here.
        if (items == null) return Toast.makeText(context, exception?.message, Toast.LENGTH_SHORT).show()
        // Each result replaces the adapter, and rows show only each item's title.
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.title })
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }
}
