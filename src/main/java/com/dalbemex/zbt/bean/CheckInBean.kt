/*
 * Holds a contribution count that is never null, plus a date and isSign that may be null.
 */
package com.dalbemex.zbt.bean

data class CheckInBean(val contribution: Int, val date: Int?, val isSign: Int?)
