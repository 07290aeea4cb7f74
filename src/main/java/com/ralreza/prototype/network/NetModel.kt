/*
 * Makes one blocking HTTP call per request on a fresh thread and reports either the parsed
 * protobuf Response or the failure to the callback on that same thread.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.ResponseProto.Response
import java.net.URL
import kotlin.concurrent.thread

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)
    fun onFailure(e: Exception)
}

class NetModel(private val baseUrl: String) {

    fun request(path: String, params: Map<String, Any>?, callback: NetCallback) = thread {
        runCatching {
            URL(baseUrl + path).openConnection().run {
                doOutput = true
                // Map entries print as key=value, so the body becomes, for example,
                // groupId=7&lastId=0; null params send an empty body.
                outputStream.write(params.orEmpty().entries.joinToString("&").toByteArray())
                Response.parseFrom(inputStream)
            }
        }.onFailure { callback.onFailure(it as Exception) }.onSuccess { callback.onSuccess(it.code, it.msg, it.data.toByteArray(), null) }
    }
}
