/*
 * Declares an empty repository class with no members or behavior.
 */
package com.dalbemex.zbt.repository

class LoadRepository {

}
