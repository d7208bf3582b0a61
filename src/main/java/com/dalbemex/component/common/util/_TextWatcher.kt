/*
 * A TextWatcher that forwards each callback to an optional lambda. The three registering methods
 * store a lambda, and each override invokes the matching one. A callback with nothing registered
 * does nothing. Registering again replaces the previous lambda.
 */
package com.dalbemex.component.common.util

import android.text.Editable
import android.text.TextWatcher

class _TextWatcher : TextWatcher {

    /**
     * All three listeners stay null until their registering method is called.
     */
    private var _beforeTextChanged: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? =
        null
    private var _onTextChanged: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? =
        null
    private var _afterTextChanged: ((s: Editable?) -> Unit)? = null

    fun afterTextChanged(listener: (s: Editable?) -> Unit) {
        _afterTextChanged = listener
    }

    override fun afterTextChanged(s: Editable?) {
        _afterTextChanged?.invoke(s)
    }

    fun beforeTextChanged(listener: (s: CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        _beforeTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        _beforeTextChanged?.invoke(s, start, count, after)
    }

    fun onTextChanged(listener: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        _onTextChanged = listener
    }

    /**
     * Here s is declared non-null, while the stored lambda accepts a nullable value.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        _onTextChanged?.invoke(s, start, before, count)
    }

}
