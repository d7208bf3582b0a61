/*
 * Request body for the status query, holding a nullable steamId and an integer type.
 */
package com.dalbemex.component.check.bean

data class CheckBodyBean(var steamId: String?, var type: Int)
