// Stand-in for the app's api server, which can't be had here.
package stubs

import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ApiServer(port: Int) {
    val readingItems = mutableListOf<ReadingItem>()
    val hongBaos = mutableMapOf<Int, MutableList<HongBao>>()
    private val grabbed = mutableSetOf<Int>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") {
            val params = String(it.requestBody.readBytes()).split("&", "=").windowed(2, 2) { (k, v) -> k to v.toInt() }.toMap()
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> answer(it.requestURI.path, params).writeTo(out) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(path: String, params: Map<String, Int>): Response {
        val group = hongBaos[params["groupId"]].orEmpty()
        val data = when (path) {
            "/reading/getItems" -> ReadingItem.ReadingItemList.newBuilder().addAllItems(readingItems).build()
            "/hongbao/getList" -> HongBaoList.newBuilder().addAllItems(group.filter { params["lastId"] == 0 || it.id < params["lastId"]!! }.take(10)).build()
            "/hongbao/getLeast" -> HongBaoList.newBuilder().addAllItems(group.take(1).filter { it.id > params["leastId"]!! }).build()
            "/hongbao/qiang" -> {
                val hongBao = hongBaos.values.flatten().first { it.id == params["id"] }
                if (!grabbed.add(hongBao.id)) return Response.newBuilder().setMsg("Red packet ${hongBao.id} is empty").build()
                QiangHongBaoResponse.newBuilder().setAmount(hongBao.amount).build()
            }
            else -> error(path)
        }
        return Response.newBuilder().setCode(1).setData(data.toByteString()).build()
    }
}
