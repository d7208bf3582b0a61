/*
 * Parcelable data class for a name and an age: writeToParcel writes the string and then the int,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

import android.os.Parcel
import android.os.Parcelable

data class TestBean(
    val name: String,
    val age: Int
) : Parcelable {
    /**
     * The !! throws if the parcel holds a null string, because name cannot be null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(age)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TestBean> =
            object : Parcelable.Creator<TestBean> {
                override fun createFromParcel(source: Parcel): TestBean {
                    return TestBean(source)
                }

                override fun newArray(size: Int): Array<TestBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
