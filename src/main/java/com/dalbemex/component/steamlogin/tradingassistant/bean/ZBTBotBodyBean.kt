/*
 * Mutable Parcelable body of four nullable strings that each default to empty; writeToParcel and
 * the Parcel constructor move them in one fixed order, and CREATOR lets Android rebuild instances
 * from a Parcel.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

import android.os.Parcel
import android.os.Parcelable

data class ZBTBotBodyBean(
    var username: String? = "",
    var password: String? = "",
    var maf: String? = "",
    var apikey: String? = ""
) : Parcelable {
    /**
     * Reads fields in declared order; a null string stays null, since every field here accepts
     * null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(username)
        writeString(password)
        writeString(maf)
        writeString(apikey)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZBTBotBodyBean> =
            object : Parcelable.Creator<ZBTBotBodyBean> {
                override fun createFromParcel(source: Parcel): ZBTBotBodyBean = ZBTBotBodyBean(source)
                override fun newArray(size: Int): Array<ZBTBotBodyBean?> = arrayOfNulls(size)
            }
    }
}
