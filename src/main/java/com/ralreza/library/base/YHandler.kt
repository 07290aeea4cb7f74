/*
 * Queues messages on the main looper and hands each one, when it runs, to the single registered
 * Receiver, if any.
 */
package com.ralreza.library.base

import android.os.*

class YHandler : Handler(Looper.getMainLooper()) {

    interface Receiver {
        fun handleMessage(msg: Message)
    }

    private var receiver: Receiver? = null

    fun register(receiver: Receiver) { this.receiver = receiver }

    fun sendMessage(what: Int, obj: Any?) = obtainMessage(what, obj).sendToTarget()

    fun clear() {
        receiver = null
        // A null token removes every pending message and callback.
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        receiver?.handleMessage(msg)
    }
}
