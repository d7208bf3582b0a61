package com.dalbemex.component.common.util.error

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Each item goes through errorChecker, which turns a failed response into an error; the error may
 * be retried as retryConfigProvider says (by default not), and finallyTask sees every error that
 * ends the stream.
 */
class GlobalErrorTransformer<T>(
    private val errorChecker: (T) -> Observable<T>,
    private val finallyTask: (Throwable) -> Unit,
    private val retryConfigProvider: (Throwable) -> RetryConfig = { RetryConfig.none() }
) : ObservableTransformer<T, T> {

    // A retry resubscribes upstream, so the request runs again and its items pass errorChecker
    // anew. doOnError comes after retryWhen, so finallyTask only sees the error left after the
    // retries.
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream
            .flatMap { errorChecker(it) }
            .retryWhen(ObservableRetryDelay(retryConfigProvider))
            .doOnError { finallyTask(it) }
}
