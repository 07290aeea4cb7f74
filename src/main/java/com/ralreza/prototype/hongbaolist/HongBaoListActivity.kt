/*
 * Shows the red-packet list of one group and grabs a packet when the user taps its row. The
 * activity hands the group to the fragment as protobuf bytes, and the fragment keeps only the
 * group's id in its arguments. Each presenter call becomes a network request whose result goes
 * through the handler, tagged 1 for grab, 2 for refresh, 3 for next page or 4 for the
 * newest-packet check. handleMessage then parses the bytes and calls the view back. The presenter
 * keeps the oldest received id as the paging cursor.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.*
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.news.hushakz.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.*
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra(HongBaoListFragment.Factory.ARG_HONGBAO_GROUP, group.toByteArray())
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The system restores the fragment after recreation, so one is added only on a fresh
            // start; the extra is the group's byte array, which Factory.create parses.
            addFragment(HongBaoListFragment.Factory.create(route, intent.getSerializableExtra(HongBaoListFragment.Factory.ARG_HONGBAO_GROUP)))
        }
    }

}

class HongBaoListFragment : ListFragment(), HongBaoListContact.View, AbsListView.OnScrollListener {

    private val presenter by lazy { HongBaoListPresenter(NetModel(getString(R.string.api_url)), YHandler()) }
    private val titles by lazy { ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1) }
    private val hongBaos = mutableListOf<HongBao>()
    /**
     * Reads the id that Factory.create stored, so the arguments must be set before this is used.
     */
    private val groupId get() = arguments!!.getInt(Factory.ARG_HONGBAO_GROUP)
    /**
     * Set while a page request is pending and also after an empty page, which stops
     * scroll-triggered loads until a later page brings items.
     */
    private var loading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = titles
        listView.setOnScrollListener(this)
        presenter.attach(this)
        load(true)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Passes the id of the first item held so the server can report a newer packet; with an
        // empty list no check is made.
        if (hongBaos.isNotEmpty()) presenter.getLeast(groupId, hongBaos[0].id)
    }

    private fun load(refresh: Boolean) {
        loading = true
        presenter.getList(groupId, refresh)
    }

    override fun onScroll(view: AbsListView, first: Int, visibleCount: Int, totalCount: Int) {
        // Loads the next page once the last row shows, e.g. first 10 plus 5 visible equals 15
        // total.
        if (first + visibleCount == totalCount && totalCount > 0 && !loading) load(false)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        presenter.qiang(hongBaos[position].id)
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) = toast(response?.amount?.toString() ?: exception?.message)

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        // A failed request gives a null list, which clears the flag so scrolling can try again.
        loading = hongBaoList?.isEmpty() == true // An empty page ends paging.
        if (hongBaoList == null) return toast(exception?.message)
        // A refresh replaces both lists; they must stay the same length because clicks index
        // hongBaos by row position.
        if (!append) { hongBaos.clear(); titles.clear() }
        hongBaos += hongBaoList
        titles.addAll(hongBaoList.map { it.title })
    }

    override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
        // A newer packet reloads from the first page instead of inserting it.
        if (hongbao != null) load(true) else exception?.let { toast(it.message) }
    }

    private fun toast(text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    object Factory {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun create(route: RouteProto.Route?, group: java.io.Serializable?) = HongBaoListFragment().apply {
            arguments = Bundle().apply { putInt(ARG_HONGBAO_GROUP, HongBaoGroup.parseFrom(group as ByteArray).id) }
        }
    }
}

class HongBaoListPresenter(val netModel: NetModel, val handler: YHandler) : HongBaoListContact.Presenter {

    private var view: HongBaoListContact.View? = null
    private var requestId = 0
    private var oldestId = 0

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        this.handler.register(this)
    }

    override fun detach() = handler.clear()

    override fun qiang(hongbaoId: Int) = request(1, "hongbao/qiang", "id" to hongbaoId)

    /**
     * A refresh starts at lastId 0; later pages pass the oldest id seen so far.
     */
    override fun getList(groupId: Int, refresh: Boolean) =
        request(if (refresh) 2 else 3, "hongbao/getList", "groupId" to groupId, "lastId" to if (refresh) 0 else oldestId)

    override fun getLeast(groupId: Int, leastId: Int) = request(4, "hongbao/getLeast", "groupId" to groupId, "leastId" to leastId)

    private fun request(what: Int, path: String, vararg params: Pair<String, Any>): Int {
        netModel.request(path, mapOf(*params), object : NetCallback {
            // Only code 1 counts as success; any other code becomes an ApiException carrying the
            // server message.
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) =
                handler.sendMessage(what, if (code == 1) data else ApiException(code, msg))

            override fun onFailure(e: Exception) = handler.sendMessage(what, e)
        })
        return ++requestId
    }

    override fun handleMessage(msg: Message) {
        val view = view ?: return
        val data = msg.obj as? ByteArray
        val exception = msg.obj as? Exception
        if (msg.what == 1) return view.onQiangResult(data?.let { QiangHongBaoResponse.parseFrom(it) }, exception)
        val list = data?.let { HongBaoList.parseFrom(it).itemsList }
        if (msg.what == 4) return view.onGetLeastHongBao(list?.firstOrNull(), exception)
        // Only list replies (codes 2 and 3) move the cursor, to the last item's id; an empty or
        // failed page leaves it unchanged.
        list?.lastOrNull()?.let { oldestId = it.id }
        view.onGetList(msg.what == 3, list, exception)
    }
}
