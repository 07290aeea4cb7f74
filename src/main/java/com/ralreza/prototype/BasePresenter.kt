/*
 * Presenter contract: attach and detach a view, and receive YHandler messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<V> : YHandler.Receiver {
    fun attach(view: V)
    fun detach()
}

interface BaseView<P>
