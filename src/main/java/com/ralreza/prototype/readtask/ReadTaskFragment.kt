package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.news.hushakz.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel

class ReadTaskFragment : ListFragment(), ReadTaskContact.View {

    private val presenter by lazy { ReadTaskPresenter(NetModel(getString(R.string.api_url)), YHandler()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadingItem>?, exception: Exception?) {
        if (items == null) return Toast.makeText(context, exception?.message, Toast.LENGTH_SHORT).show()
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.title })
    }

    companion object {
        fun newInstance(route: Route?) = ReadTaskFragment().apply {
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }
}
