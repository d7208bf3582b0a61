/*
 * Backs a Kotlin property with a SharedPreferences entry under a fixed key. A read picks the typed
 * getter from the runtime type of the default value. That type fixes how the entry is read, and
 * the default is returned when the key is absent. A write picks the typed putter from the value's
 * runtime type and applies the edit. Only Long, String, Int, Boolean and Float are handled, and
 * any other type throws IllegalArgumentException.
 */
package com.dalbemex.component.common.util

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(private val prefs: SharedPreferences,
                            val name: String, private val default: T
                            ) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = prefs.findPreference(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = prefs.putPreference(name, value)

    private fun <U> SharedPreferences.findPreference(name: String, default: U): U =
        with(this) {
            // A default of 0L reads with getLong but 0 reads with getInt, so the default's literal
            // type must match how the value was written.
            val res: Any = when (default) {
                is Long -> this.getLong(name, default)
                is String -> this.getString(name, default)
                is Int -> this.getInt(name, default)
                is Boolean -> this.getBoolean(name, default)
                is Float -> this.getFloat(name, default)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }
            // The cast is unchecked and relies on the getter returning the default's type.
            res as U
        }
    //Android SharedPreferences 的 Editor.commit() 与 Editor.apply() 区别

    //commit 提交是同步操作，返回 boolean 值表示是否成功；而apply 提交是同步操作提交到内存
    //并且异步写到磁盘， 因为是没有返回值，所以无法获知是否成功。
    private fun <U> SharedPreferences.putPreference(name: String, value: U) =
        with(this.edit()) {
            // Each put call returns the editor opened by edit(), so apply() acts on that same
            // edit.
            when (value) {
                is Long -> this.putLong(name, value)
                is String -> this.putString(name, value)
                is Int -> this.putInt(name, value)
                is Boolean -> this.putBoolean(name, value)
                is Float -> this.putFloat(name, value)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }.apply()
        }

}
