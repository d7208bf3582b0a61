package com.dalbemex.component.common.util

/**
 * The outcome of a Boolean branch and the value it produced, if any (see Otherwise).
 */
open class BooleanExt(val data: Any?)
