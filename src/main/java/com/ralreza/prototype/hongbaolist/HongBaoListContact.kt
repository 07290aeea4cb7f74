package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse

/**
 * Pairs the red-packet list view with its presenter.
 */
interface HongBaoListContact {
    /**
     * Each callback takes a nullable result and a nullable exception, so implementations must
     * null-check both.
     */
    interface View : BaseView<Presenter> {

        /**
         * 获取所抢的红包结果
         * @param response result
         * @param exception 异常信息
         */
        fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?)

        /**
         * 获取红包列表
         * @param append 是否是获取到的新数据
         * @param hongBaoList 红包数据
         * @param exception 异常信息
         */
        fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?)

        /**
         * 是否需要加载最新的红包
         * @param hongbao 红包数据
         * @param exception 异常信息
         */
        fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?)

    }

    /**
     * Each request method returns a request id, not the result itself.
     */
    interface Presenter : BasePresenter<View> {
        /**
         * 抢红包
         * @param hongbaoId 红包id
         * @return 请求id
         */
        fun qiang(hongbaoId: Int): Int

        /**
         * 获取红包
         * @param groupId 圈子id
         * @param refresh 是否需要刷新
         * @return 请求id
         */
        fun getList(groupId: Int, refresh: Boolean): Int

        /**
         * 获取最新的红包消息
         * @param groupId 圈子id
         * @param leastId 最旧的一个消息id
         * @return 请求id
         */
        fun getLeast(groupId: Int, leastId: Int): Int
    }
}
