/*
 * Routes a completed QQ authorization to the owning fragment's login handler; the qualified super
 * call binds the inner listener to that fragment.
 */
package com.selrevan.kaoyanword.view;

import org.json.JSONObject;

class ThirdLoginCallback extends MineFragment.QqAuthListener{
    final MineFragment mineFragment;
    ThirdLoginCallback(MineFragment fragment) {
        fragment.super();
        this.mineFragment=fragment;
    }

    @Override
    protected void doComplete(JSONObject values) {
        mineFragment.onQqLoginData(values);
    }
}
