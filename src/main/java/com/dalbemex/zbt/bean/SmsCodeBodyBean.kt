/*
 * Holds six request fields and converts them to and from an Android Parcel: writeToParcel flattens
 * them, and CREATOR rebuilds the object through the Parcel constructor, so both sides must keep
 * the same field order.
 */
package com.dalbemex.zbt.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class SmsCodeBodyBean(
    val countryCode: String?,
    val imgCodeId: String?,
    val imgVerifyCode: String?,
    val type: Int,
    val userId: String?,
    val username: String
):Parcelable{
    /**
     * Reads in the same order that writeToParcel writes. The username read uses !!, so a parcel
     * carrying null there throws NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(countryCode)
        writeString(imgCodeId)
        writeString(imgVerifyCode)
        writeInt(type)
        writeString(userId)
        writeString(username)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmsCodeBodyBean> = object : Parcelable.Creator<SmsCodeBodyBean> {
            override fun createFromParcel(source: Parcel): SmsCodeBodyBean = SmsCodeBodyBean(source)
            override fun newArray(size: Int): Array<SmsCodeBodyBean?> = arrayOfNulls(size)
        }
    }
}
