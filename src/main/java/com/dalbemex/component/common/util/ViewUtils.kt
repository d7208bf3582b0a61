package com.dalbemex.component.common.util

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.tencent.smtt.sdk.WebView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

fun View.click(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/**
 * Taps within a second of the last handled one are dropped, so a double tap sends one request.
 * The click stream ends with the given disposables.
 */
fun View.clickFilter(disposables: CompositeDisposable, action: () -> Unit) {
    // This becomes the view's only click listener and replaces any earlier one.
    Observable.create<View> { emitter ->
        setOnClickListener { emitter.onNext(it) }
        // Disposing removes the listener, so the view no longer holds the emitter.
        emitter.setCancellable { setOnClickListener(null) }
    }
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe { action() }
        .addTo(disposables)
}

/**
 * Each tap flips isSelected and emits the new state.
 */
fun View.clickSelect(): Observable<Boolean> =
    Observable.create { emitter ->
        setOnClickListener {
            // The state is set before it is emitted, so subscribers see the same value as the
            // view.
            isSelected = !isSelected
            emitter.onNext(isSelected)
        }
        emitter.setCancellable { setOnClickListener(null) }
    }

fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * The text without surrounding blanks.
 */
fun EditText.getValue(): String = text.toString().trim()

fun EditText.setValue(text: String) {
    setText(text)
}

/**
 * Emits the text after each change; the text already there is not emitted.
 */
fun TextView.textChanges(): Observable<String> =
    Observable.create { emitter ->
        val watcher = _TextWatcher().apply {
            afterTextChanged { emitter.onNext(it.toString()) }
        }
        // Each subscription adds its own watcher and removes it on disposal.
        addTextChangedListener(watcher)
        emitter.setCancellable { removeTextChangedListener(watcher) }
    }

/**
 * Blanks typed or pasted are dropped.
 */
fun EditText.spaceFilters() {
    // Returning null keeps the input as typed; any other value replaces it.
    filters += InputFilter { source, _, _, _, _, _ ->
        if (source.contains(" ")) source.toString().replace(" ", "") else null
    }
}

/**
 * Only letters (any script), digits and underscores get through.
 */
fun EditText.speCharFilters() {
    // Input with nothing to drop passes through unchanged.
    filters += InputFilter { source, _, _, _, _, _ ->
        if (source.all { it.isLetterOrDigit() || it == '_' }) null
        else source.filter { it.isLetterOrDigit() || it == '_' }.toString()
    }
}

/**
 * Zoom is off; wide viewport with overview mode fits pages to the view's width.
 */
fun WebView.WebX5setting() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        setSupportZoom(false)
        javaScriptCanOpenWindowsAutomatically = true
    }
}
