// Stand-in for the shadowsocks service binder: the app calls nothing on it.
package com.github.shadowsocks.aidl

interface IShadowsocksService
