package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            // The group travels as serialized bytes; onCreate reads it back with
            // getSerializableExtra, which returns this byte array.
            intent.putExtra(HongBaoListFragment.Factory.ARG_HONGBAO_GROUP, group.toByteArray())
            if (route != null) {
                // Omitted when route is null, so this extra is optional.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added only on first creation, because a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.Factory.create(route, intent.getSerializableExtra(HongBaoListFragment.Factory.ARG_HONGBAO_GROUP)))
        }
    }

}
