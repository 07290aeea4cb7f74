/*
 * Fetches reading items over the network and hands them to the attached view through a YHandler
 * message. The callback turns a success code of 1 into a parsed item list and any other code into
 * an ApiException. Both outcomes are posted under the same message id. handleMessage then picks
 * the view call by payload type. attach registers the presenter with the handler and stores the
 * view, so it must come before getItems.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler) : ReadTaskContact.Presenter {

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        this.handler.register(this)
    }

    override fun detach() {
        this.handler.clear()
    }

    override fun getItems() {
        // Returns at once, and the outcome arrives later through GetItemsCallback.
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages arriving while no view is set are dropped.
        view?.run {
            if (msg.what == GetItems) {
                // An Exception payload goes to the error path and a List to the items path, and
                // any other payload is ignored.
                when (msg.obj) {
                    is Exception -> onItems(null, msg.obj as Exception)
                    is List<*> -> onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    inner class GetItemsCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                // A malformed payload throws InvalidProtocolBufferException, which is declared
                // here and not caught.
                val readingItemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                handler.sendMessage(GetItems, readingItemList.itemsList)
            } else {
                // Any code other than 1, for example 0, is wrapped with the server message and
                // sent through onFailure, so both failure kinds reach the view the same way.
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetItems, e)
        }

    }

    companion object {
        private const val GetItems = 1
    }

}
