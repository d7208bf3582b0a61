/*
 * One page of match records, with the total count, page size and page number.
 */
package com.dalbemex.zbt.bean

data class MatchDataBean(
    val count: Int,//总条数
    val limit: Int,//页面条数
    val list: List<MatchListBean>,
    val page: Int//页数
)
