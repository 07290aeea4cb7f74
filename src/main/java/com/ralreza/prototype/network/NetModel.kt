package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.ResponseProto.Response
import java.net.URL
import kotlin.concurrent.thread

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)
    fun onFailure(e: Exception)
}

class NetModel(private val baseUrl: String) {

    /** Posts params as a form off the main thread; only a transport failure goes to onFailure. */
    fun request(path: String, params: Map<String, Any>?, callback: NetCallback) = thread {
        val response = try {
            val connection = URL(baseUrl + path).openConnection().apply { doOutput = true }
            connection.getOutputStream().use { out -> out.write(params.orEmpty().map { "${it.key}=${it.value}" }.joinToString("&").toByteArray()) }
            connection.getInputStream().use { Response.parseFrom(it) }
        } catch (e: Exception) {
            return@thread callback.onFailure(e)
        }
        callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
    }
}
