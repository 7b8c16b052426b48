/*
 * Sorts SsrArray items by ascending ping; other element types fail the cast.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.network.bean.SsrArray

//ping比较器
class PingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SsrArray).ping, (o2 as SsrArray).ping)
    }
}
