/*
 * Table tests for the string validators and display maskers. Each case is passed as the assertion
 * message, so a failure names its input.
 */
package com.dalbemex.component.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidatorsTest {

    @Test
    fun passwordsNeedEightToSixteenCharactersWithLettersAndDigits() {
        listOf("a1234567", "Passw0rd!", "abcdefgh12345678").forEach { assertTrue(it, it.isValidPassword()) }
        // Rejected: 7 characters, letters only, digits only, 17 characters, a space, and Chinese
        // characters.
        listOf("a123456", "abcdefghi", "123456789", "abcdefgh123456789", "abcd 1234", "密码abc12345").forEach {
            assertFalse(it, it.isValidPassword())
        }
    }

    @Test
    fun emailsAndNicknames() {
        listOf("user@mail.com", "first.last+tag@sub.domain.cn").forEach { assertTrue(it, it.isEmail()) }
        listOf("user", "user@", "@mail.com", "user@mail", "us er@mail.com").forEach { assertFalse(it, it.isEmail()) }

        listOf("Player_1", "玩家一号", "ab").forEach { assertTrue(it, it.isRegularNickname()) }
        // "ab" passes and "a" fails; 17 characters fail, and so do a space and "!".
        listOf("a", "bad name", "bad!name", "x".repeat(17)).forEach { assertFalse(it, it.isRegularNickname()) }
    }

    @Test
    fun accountsAreMaskedForDisplay() {
        assertEquals("138****5678", "13812345678".phoneRegex())
        assertEquals("1****9", phoneRegex("123459"))
        assertEquals("zh****@qq.com", "zhangsan@qq.com".emailRegex())
        // With a two-character name, only the first character is kept before the mask.
        assertEquals("a****@qq.com", emailRegex("ab@qq.com"))
        // A string that is not an email comes back unchanged.
        assertEquals("not-an-email", "not-an-email".emailRegex())
    }

    @Test
    fun shortValuesAndTrailingZeros() {
        assertTrue("1234".lengthLessThan(5))
        assertFalse("12345".lengthLessThan(5))
        // A trailing ".0" is dropped, while other decimals stay.
        assertEquals("50", "50.0".clearDot())
        assertEquals("50.5", "50.5".clearDot())
    }
}
