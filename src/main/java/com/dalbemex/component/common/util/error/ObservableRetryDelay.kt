/*
 * Gives each upstream error a RetryConfig and answers a retry with a timer emission or a refusal
 * by re-emitting the error, matching the function shape that retryWhen takes.
 */
package com.dalbemex.component.common.util.error

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class ObservableRetryDelay(val retryConfigProvider: (throwable: Throwable) -> RetryConfig) :
    Function<Observable<Throwable>, ObservableSource<*>> {
    /**
     * The count is shared by all errors and never reset, so with maxRetries 1 the second error
     * fails at once.
     */
    private var retryCount = 0
    override fun apply(throwableObs: Observable<Throwable>): ObservableSource<*> {
        return throwableObs.flatMap { throwable ->
            retryConfigProvider.invoke(throwable).run {
                if (++retryCount <= this.maxRetries) {
                    this.condition.invoke()
                        .flatMapObservable { shouldRetry ->
                            if (shouldRetry) {
                                // Emitting after the delay in milliseconds signals a retry.
                                Observable.timer(this.delay.toLong(), TimeUnit.MILLISECONDS)
                            } else {
                                Observable.error(throwable)
                            }
                        }
                } else {
                    Observable.error(throwable)
                }
            }
        }
    }
}
