/*
 * Runs a pick-or-capture, then crop flow for a Fragment. The start method launches either the
 * document picker or the camera. handleActivityResult then receives each result, passes a picked
 * or captured image to the crop activity, and finally reports the cropped file. State crosses
 * these calls through the singleton's fields: timestamps chosen at start name the camera and crop
 * files in the cache directory, and the stored authority is reused for FileProvider URIs.
 * handleActivityResult and getCameraFileUri therefore depend on an earlier start call, and a
 * second start before the first finishes overwrites those names.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

object UtilImageLoader {

    /**
     * Timestamp that names the camera output file. It is set only on the camera path, so
     * getCameraFileUri reads whatever the last camera start left.
     */
    private var NOW_CAMERA_TIME = ""
    /**
     * Timestamp that names the crop output file; handleActivityResult rebuilds the same path from
     * it for every result.
     */
    private var NOW_CROP_TIME = ""
    private const val CAMERA_REQUEST = 100
    private const val ALBUM_REQUEST = 200
    private const val CROP_REQUEST = 300
    private const val OUTPUT_SIZE_WIDTH = 1024
    private var FILE_IMAGE_SUFFIX = ".jpg"
    /**
     * Stored by each start call and asserted non-null on the isUpNougat branches, so a null
     * authority there throws.
     */
    private var mAuthority: String? = null

    /**
     * 裁剪类型
     */
    const val SIZE_1_1 = 0 // 1:1
    /**
     * Values of sizeType that startCropImageByUri understands; any other value sets no aspect or
     * outputY extras.
     */
    const val SIZE_4_3 = 1 // 4:3
    const val SIZE_16_9 = 2 // 16:9

    /**
     * 开启需要自己处理onRequestPermissionsResult
     *
     * @param fragment Fragment
     * @param isAlbum  true-相册 false-相机
     */
    fun startCameraOrAlbumActivity(
        fragment: Fragment,
        isAlbum: Boolean,
        fileProviderAuthority: String? = null
    ) {
        mAuthority = fileProviderAuthority
        // The crop name is fixed here so the crop result can later be found at the same path
        // without reading the returned intent.
        NOW_CROP_TIME = UtilDate.getCurrentTime(YYYYMMDDHHMMSS)
        if (isAlbum) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
            fragment.startActivityForResult(intent, ALBUM_REQUEST)
        } else {
            NOW_CAMERA_TIME = UtilDate.getCurrentTime(YYYYMMDDHHMMSS)
            val currentImageFile =
                File(UtilFile.getCacheDirectoryNew(), NOW_CAMERA_TIME + FILE_IMAGE_SUFFIX)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // On the isUpNougat branch, the camera gets a FileProvider content URI with read and
            // write grants instead of a file URI.
            if (UtilBuild.isUpNougat()) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        fragment.activity!!, mAuthority!!, currentImageFile
                    )
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentImageFile))
            }
            fragment.startActivityForResult(intent, CAMERA_REQUEST)
        }
    }

    /**
     * 处理拍照或者相册返回结果
     *
     * @param fragment    Fragment
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     * @param sizeType    1:1 or 4:3 or 16:9
     */
    fun handleActivityResult(
        fragment: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        sizeType: Int = SIZE_1_1,
        onCropImageSuccess: (uri: Uri, filePath: String) -> Unit,
        onCropImageError: () -> Unit
    ) {
        // Built from NOW_CROP_TIME for every result, including the camera and album branches,
        // which pass it to the cropper as the output target.
        val cropImageFile =
            File(UtilFile.getCacheDirectoryNew(), NOW_CROP_TIME + FILE_IMAGE_SUFFIX)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // The captured image is read from the path the camera was told to write to;
                    // the returned data intent is not read here.
                    CAMERA_REQUEST -> {
                        // 拍照后，从FileProvider贡献器中获取图片进行裁剪
                        val currentImageFile =
                            File(
                                UtilFile.getCacheDirectoryNew(),
                                NOW_CAMERA_TIME + FILE_IMAGE_SUFFIX
                            )
                        val uri: Uri
                        val outPutUri: Uri
                        if (UtilBuild.isUpNougat()) {
                            uri =
                                FileProvider.getUriForFile(
                                    fragment.activity!!,
                                    mAuthority!!,
                                    currentImageFile
                                )
                            outPutUri = FileProvider.getUriForFile(
                                fragment.activity!!,
                                mAuthority!!,
                                cropImageFile
                            )
                        } else {
                            uri = Uri.fromFile(currentImageFile)
                            outPutUri = Uri.fromFile(cropImageFile)
                        }

                        startCropImageByUri(uri, outPutUri, sizeType) {
                            fragment.startActivityForResult(it, CROP_REQUEST)
                        }
                    }
                    ALBUM_REQUEST -> {
                        val uri = data?.data
                        // The album branch always gives the cropper a file URI for output, while
                        // the camera branch uses FileProvider on isUpNougat.
                        val outPutUri = Uri.fromFile(cropImageFile)
                        startCropImageByUri(uri, outPutUri, sizeType) {
                            fragment.startActivityForResult(it, CROP_REQUEST)
                        }
                    }
                    // The cropper wrote to cropImageFile, so the result is read from that path
                    // rather than from the returned intent. The file's existence is not checked.
                    CROP_REQUEST -> {
                        // 将Uri图片转换file
                        onCropImageSuccess(Uri.fromFile(cropImageFile), cropImageFile.absolutePath)
                    }
                }
            }
            // Cancelling at any step ends the flow without calling either callback.
            Activity.RESULT_CANCELED -> {
                // nothings
            }
            else -> {
                // Any result code other than OK or CANCELED reports an error, whichever request it
                // answers.
                onCropImageError()
            }
        }
    }

    /**
     * 获取拍照图片的Uri
     * @param fragment Fragment
     * @return Uri
     */
    fun getCameraFileUri(fragment: Fragment): Uri {
        // Rebuilds the same camera path that the start method used, so it only matches after a
        // camera start.
        val currentImageFile =
            File(UtilFile.getCacheDirectoryNew(), NOW_CAMERA_TIME + FILE_IMAGE_SUFFIX)
        return if (UtilBuild.isUpNougat()) {
            FileProvider.getUriForFile(fragment.activity!!, mAuthority!!, currentImageFile)
        } else {
            Uri.fromFile(currentImageFile)
        }
    }

    /**
     * 开启裁剪
     */
    private fun startCropImageByUri(
        uri: Uri?,
        outPutUri: Uri?,
        sizeType: Int,
        callback: (Intent) -> Unit
    ) {
        println("-----startCropImageByUri uri $uri")
        println("-----startCropImageByUri outPutUri $outPutUri")
        // A null source, such as an album result with no data, ends the flow without calling any
        // callback.
        if (uri == null) {
            return
        }
        Intent("com.android.camera.action.CROP").apply {
            if (UtilBuild.isUpNougat()) {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            setDataAndType(uri, "image/*")
            // Width is fixed at 1024, and outputY keeps the chosen ratio: 1024 × 3/4 = 768 for
            // 4:3, and 1024 × 9/16 = 576 for 16:9.
            putExtra("crop", "true")
            putExtra("outputX", OUTPUT_SIZE_WIDTH)
            when (sizeType) {
                SIZE_1_1 -> {
                    putExtra("aspectX", 1)
                    putExtra("aspectY", 1)
                    putExtra("outputY", 1024)
                }
                SIZE_4_3 -> {
                    putExtra("aspectX", 4)
                    putExtra("aspectY", 3)
                    putExtra("outputY", 768)
                }
                SIZE_16_9 -> {
                    putExtra("aspectX", 16)
                    putExtra("aspectY", 9)
                    putExtra("outputY", 576)
                }
            }
            putExtra("scale", true)
            // Asks the cropper to write to outPutUri instead of returning the bitmap in the
            // intent, which matches the CROP_REQUEST branch reading the file.
            putExtra("return-data", false)
            putExtra("output", outPutUri)
            putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            putExtra("scaleUpIfNeeded", true)
            putExtra("noFaceDetection", true)
        }.also(callback)
    }

}
