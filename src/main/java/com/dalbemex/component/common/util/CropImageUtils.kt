package com.dalbemex.component.common.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.dalbemex.component.common.ZbtConst

import java.io.File

/**
 * Takes a photo with the camera or picks one from the album, then crops it square, each through
 * the system's own apps. The pictures are kept in the app's cache (folder "images"), shared with
 * those apps through the FileProvider of authority ZbtConst.ZBT_PROVIDER.
 */
class CropImageUtils private constructor() {

    interface OnResultListener {
        fun takePhotoFinish(path: String?)
        fun selectPictureFinish(path: String?)
        fun cropPictureFinish(path: String?)
    }

    /**
     * A single instance keeps photoPath and cropPath between starting a step and its result. Only
     * the last step's path is kept.
     */
    companion object {
        private const val REQUEST_CODE_TAKE_PHOTO = 1001
        private const val REQUEST_CODE_OPEN_ALBUM = 1002
        private const val REQUEST_CODE_CROP_PICTURE = 1003

        private val holder by lazy { CropImageUtils() }

        fun getInstance() = holder
    }

    private var photoPath: String? = null
    private var cropPath: String? = null

    fun takePhoto(activity: Activity?) {
        activity ?: return
        val file = newImageFile(activity, "photo")
        // The path lives only in memory. If the process dies while the camera is open,
        // takePhotoFinish receives null.
        photoPath = file.absolutePath
        // With EXTRA_OUTPUT the camera writes the full picture to our file. The grant flags let it
        // write through the FileProvider uri.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
    }

    fun openAlbum(activity: Activity?) {
        activity ?: return
        val intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_ALBUM)
    }

    fun cropPicture(activity: Activity, path: String?) {
        path ?: return
        val file = newImageFile(activity, "crop")
        cropPath = file.absolutePath
        // Square crop, 1:1, scaled to 300 by 300. return-data false makes the crop app write to
        // EXTRA_OUTPUT instead of returning a bitmap in the intent.
        val intent = Intent("com.android.camera.action.CROP")
            .setDataAndType(uriOf(activity, File(path)), "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", 1)
            .putExtra("aspectY", 1)
            .putExtra("outputX", 300)
            .putExtra("outputY", 300)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE)
    }

    /**
     * Hands a finished step's picture path to the listener; cancelled steps and other requests
     * are ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?, listener: OnResultListener) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> listener.takePhotoFinish(photoPath)
            REQUEST_CODE_OPEN_ALBUM -> listener.selectPictureFinish(data?.data?.let { copyToCache(activity, it) })
            REQUEST_CODE_CROP_PICTURE -> listener.cropPictureFinish(cropPath)
        }
    }

    // The picked picture is copied into the cache, so the crop app and the upload read a file of ours.
    private fun copyToCache(activity: Activity, uri: Uri): String? {
        // Returns null when the resolver gives no stream. The whole picture is read into memory
        // before writing.
        val bytes = activity.contentResolver.openInputStream(uri)?.let { FileUtils.is2Bytes(it) } ?: return null
        return newImageFile(activity, "album").apply { writeBytes(bytes) }.absolutePath
    }

    private fun newImageFile(activity: Activity, prefix: String): File {
        val dir = File(activity.cacheDir, "images").apply { mkdirs() }
        // The millisecond time keeps each new file's name apart, as in photo_<millis>.jpg.
        return File(dir, "${prefix}_${System.currentTimeMillis()}.jpg")
    }

    /**
     * The file must lie under a path the provider declares, or getUriForFile throws
     * IllegalArgumentException.
     */
    private fun uriOf(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, ZbtConst.ZBT_PROVIDER, file)
}
