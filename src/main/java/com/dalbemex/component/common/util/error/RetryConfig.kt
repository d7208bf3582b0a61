/*
 * Holds a retry limit, a delay and an asynchronous retry condition, created only through the
 * companion factories because the constructor is private.
 */
package com.dalbemex.component.common.util.error

import io.reactivex.Single

private const val DEFAULT_RETRY_TIMES = 1
private const val DEFAULT_DELAY_DURATION = 1000

data class RetryConfig private constructor(
    val maxRetries: Int,
    val delay: Int,
    val condition: () -> Single<Boolean>
) {
    companion object Extension {
        /**
         * The condition always yields false, so nothing is retried although one retry is allowed.
         */
        fun none() = simpleInstance(condition = { Single.just(false) })

        fun simpleInstance(
            maxRetries: Int = DEFAULT_RETRY_TIMES,
            delay: Int = DEFAULT_DELAY_DURATION,
            condition: () -> Single<Boolean>
        ) =
            RetryConfig(
                maxRetries,
                delay,
                condition
            )
    }
}
