/*
 * Shared singleton BooleanExt constructed with a null value.
 */
package com.dalbemex.component.common.util

object Otherwise : BooleanExt(null)
