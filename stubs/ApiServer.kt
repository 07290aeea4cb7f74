// Stand-in for the app's api server, which can't be had here.
package stubs

import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Serves protobuf Responses built from the in-memory readingItems and hongBaos, reading the
 * request body as integer name=value pairs; each /hongbao/qiang call pays out the larger half of
 * what is left in a red packet.
 */
class ApiServer(port: Int) {
    val readingItems = mutableListOf<ReadingItem>()
    val hongBaos = mutableMapOf<Int, MutableList<HongBao>>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") {
            val params = String(it.requestBody.readBytes()).split("&", "=").windowed(2, 2) { (k, v) -> k to v.toInt() }.toMap()
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> answer(it.requestURI.path, params).writeTo(out) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(path: String, params: Map<String, Int>): Response {
        val group = hongBaos[params["groupId"]].orEmpty()
        val data = when (path) {
            "/reading/getItems" -> ReadingItem.ReadingItemList.newBuilder().addAllItems(readingItems)
            "/hongbao/getList" -> HongBaoList.newBuilder().addAllItems(group.filter { params["lastId"] == 0 || it.id < params["lastId"]!! }.take(10))
            "/hongbao/getLeast" -> HongBaoList.newBuilder().addAllItems(group.take(1).filter { it.id > params["leastId"]!! })
            "/hongbao/qiang" -> {
                val id = params["id"]
                val packets = hongBaos.values.find { list -> list.any { it.id == id } } ?: return fail("No red packet $id")
                val i = packets.indexOfFirst { it.id == id }
                val left = packets[i].amount
                if (left == 0) return fail("Red packet $id is empty")
                packets[i] = packets[i].toBuilder().setAmount(left / 2).build()
                QiangHongBaoResponse.newBuilder().setAmount(left - left / 2)
            }
            else -> return fail("Unknown path $path")
        }
        return Response.newBuilder().setCode(1).setData(data.build().toByteString()).build()
    }

    private fun fail(msg: String) = Response.newBuilder().setMsg(msg).build()
}
