/*
 * Callbacks reporting an ad load's result, then its click, show and close events.
 */
package com.example.lightvpn.ad.callback

/**
 *  广告加载成功、失败回调
 */
interface AdCallBack {
    fun onLoadSuccess(adInstance: Any)
    fun onLoadFail(code: String, msg: String)

    //广告点击
    fun onClick()

    //广告展示
    fun onShow()

    //广告关闭
    fun onClose()
}
