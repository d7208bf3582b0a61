package com.tbruyelle.rxpermissions2

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RxPermissionsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val answers = ArrayList<Boolean>()

    @Test
    fun grantedPermissionsAnswerTrueAtOnceWithoutAsking() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        RxPermissions(activity).request(CAMERA).subscribe { answers += it }
        assertEquals(listOf(true), answers)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun missingPermissionsAreAskedForAndAnsweredWithTheUsersChoice() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        val permissions = RxPermissions(activity)
        permissions.request(CAMERA, RECORD_AUDIO).subscribe { answers += it }
        assertEquals(listOf(RECORD_AUDIO), answer(PERMISSION_DENIED))
        permissions.request(RECORD_AUDIO).subscribe { answers += it }
        answer(PERMISSION_GRANTED)
        assertEquals(listOf(false, true), answers)
    }

    /** Answers the open request as the system's permission dialog would; returns what it asked for. */
    private fun answer(result: Int): List<String> {
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        val names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        return names.toList()
    }
}
