package com.dalbemex.zbt.bean

/**
 * status runs 0 to 4, from hero selection through waiting to entering the game.
 */
data class MatchAccountBean(
    val accountId: String,//账户id
    val avatar: String,//头像
    val name: String,//英雄名字
    val status: Int//0:为对手选择英雄，1:为自己选择英雄，2:等待对手上线，3:等待自己进入游戏，4:对局进入游戏
)
