package com.ralreza.library.base

import android.os.*

/** Hands the messages, sent from any thread, to its receiver on the main thread. */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Receiver {
        fun handleMessage(msg: Message)
    }

    private var receiver: Receiver? = null

    fun register(receiver: Receiver) {
        this.receiver = receiver
    }

    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    fun clear() {
        receiver = null
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        receiver?.handleMessage(msg)
    }
}
