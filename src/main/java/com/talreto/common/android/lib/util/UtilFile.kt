/*
 * Collects file helpers for an Android app: writing OkHttp response bodies to disk, hashing files,
 * resolving and creating app storage directories, walking directory trees, copying, and zipping or
 * unzipping. The functions share no mutable state, and each one opens and closes its own streams,
 * mostly ignoring close failures. The directory getters create the folder they return before
 * returning it. getDoorbellEventDirectory builds its path on top of getFileDirectoryNew.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.ContextWrapper
import android.os.Environment
import com.talreto.common.android.lib.FineLib
import okhttp3.ResponseBody
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.channels.FileChannel
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object UtilFile {
    const val cachePath = "/storage/emulated/0/Android/data/com.talreto.common.android.sample/"
    const val downloadPath = "finelabs/"

    const val cacheImage = "/cache/image"

    /**
     * This is a path template in which {sn} and yyyymmdd are placeholders.
     * getDoorbellEventDirectory builds a matching sn/history/date nesting at runtime under the app
     * files directory.
     */
    const val cacheDoorbellHistory = "/doorbell/{sn}/history/yyyymmdd/file"

    const val downloadImage = "finelabs/image"

    const val downloadVideo = "finelabs/video"

    const val downloadReply = "finelabs/reply"

    /**
     * Streams the body into a memory-mapped region of the file that begins at byte offset start.
     * The third map argument is a region size, so end acts as the length of the mapped region.
     * Example: with start 0 and end 20000, after the first full read the callback gets
     * onWrite(8192, 20000). Exceptions from the loop reach the caller, because there is no catch
     * block.
     */
    inline fun writeRandomAccessFile(
        responseBody: ResponseBody,
        file: File,
        start: Long,
        end: Long,
        onWrite: (position: Long, size: Long) -> Unit
    ) {
        var raf: RandomAccessFile? = null
        var fileChannel: FileChannel? = null
        try {
            // mkdirs() creates every missing parent. The !! throws if the file has no parent.
            if (!file.parentFile!!.exists()) file.parentFile!!.mkdirs()
            // In rwd mode, every update to the file content is written synchronously to the
            // storage device.
            raf = RandomAccessFile(file, "rwd")
            fileChannel = raf.channel
            // In READ_WRITE mode, mapping past the current end of the file extends the file so
            // that the region fits.
            val mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, start, end)
            val buffer = ByteArray(8192)//小段落分下载
            var len: Int
            var position = start
            // Only len bytes are copied, because a read can return fewer bytes than the 8192-byte
            // buffer holds. A return of -1 marks the end of the body.
            while (responseBody.byteStream().read(buffer).also { len = it } != -1) {
                mappedBuffer.put(buffer, 0, len)
                position += len
                UtilLog.v("UtilFile", "writeRandomAccessFile", position, start, end)
                onWrite(position, start + end)
            }
        } finally {
            // Each close has its own try block, so a failure closing one resource still lets the
            // others be closed.
            try {
                responseBody.byteStream().close()
            } catch (e: Exception) {
            }
            try {
                fileChannel?.close()
            } catch (e: Exception) {
            }
            try {
                raf?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads the whole body into memory with bytes(), then writes it to a private file in the app's
     * internal files directory, replacing any file with that name. Any exception yields false
     * instead of being thrown.
     */
    fun writeResponseBodyToInternalStorage(
        contextWrapper: ContextWrapper,
        body: ResponseBody,
        fileName: String
    ): Boolean {
        var fos: FileOutputStream? = null
        var result = false
        try {
            fos = contextWrapper.openFileOutput(fileName, Context.MODE_PRIVATE)
            fos.write(body.bytes())
            // Closing inside the try makes flush or write errors produce false. The close in the
            // finally block then runs on an already closed stream, and any error there is ignored.
            fos.close()
            result = true
        } catch (e: Exception) {
            result = false
        } finally {
            fos?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                }
            }
        }
        return result
    }

    /**
     * Returns the MD5 of the file contents as 32 lowercase hex digits, or null if the file can't
     * be opened or read.
     */
    fun getFileMD5(file: File): String? {
        var digest: MessageDigest
        val buffer = ByteArray(4 * 1024)
        var fis: FileInputStream? = null
        var dis: DigestInputStream? = null
        var md5: String? = null

        try {
            digest = MessageDigest.getInstance("MD5")
            fis = FileInputStream(file)
            dis = DigestInputStream(fis, digest)
            // DigestInputStream updates the digest with every chunk it reads, so the loop only has
            // to drain the stream. Reassigning from dis.messageDigest keeps the object the stream
            // was built with.
            while (dis.read(buffer) > 0) {
                digest = dis.messageDigest
            }
            // Signum 1 makes the bytes a non-negative number. toString(16) drops leading zeros, so
            // a digest whose first byte is 0x0f gives 31 digits, and padStart restores 32.
            val bigInt = BigInteger(1, digest.digest())
            md5 = bigInt.toString(16)
            md5 = md5.padStart(32, '0')
        } catch (e: Exception) {
            md5 = null
        } finally {
            try {
                dis?.close()
            } catch (e: Exception) {
            }
            try {
                fis?.close()
            } catch (e: Exception) {
            }
        }

        return md5
    }

    /**
     * Joins the external storage root, FineLib.filePath, /download/ and fileType. The path is
     * returned whether or not mkdirs succeeds.
     */
    fun getDeviceDownloadDirectory(fileType: String = "record"): String {
        val path =
            Environment.getExternalStorageDirectory().absolutePath + FineLib.filePath + "/download/" + fileType
        val file = File(path)
        UtilLog.d("UtilFile", "-----getDeviceDownload path $path || file $file")
        if (!file.exists()) {
            file.mkdirs()
        }
        return path
    }

    fun getCacheDirectoryNew(context: Context = FineLib.currentApplication, type: String = "image"): String {
        val contextPath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                context.externalCacheDir?.path ?: context.cacheDir.path
            } else {
                context.cacheDir.path
            }
        val deviceCache = File("$contextPath/$type")
        if (!deviceCache.exists()) {
            deviceCache.mkdirs()
        }
        UtilLog.d("UtilFile", "-----getCacheFilePath ${deviceCache.path}")
        return deviceCache.path
    }

    /**
     * Uses the same storage choice as getCacheDirectoryNew, but for persistent files directories.
     * getExternalFilesDir(null) gives the app's top-level external files folder.
     */
    fun getFileDirectoryNew(context: Context = FineLib.currentApplication, type: String = "doorbell"): String {
        val contextPath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                context.getExternalFilesDir(null)?.path ?: context.filesDir.path
            } else {
                context.filesDir.path
            }
        val deviceCache = File("$contextPath/$type")
        if (!deviceCache.exists()) {
            deviceCache.mkdirs()
        }
        UtilLog.d("UtilFile", "-----getFilePath ${deviceCache.path}")
        return deviceCache.path
    }

    /**
     * Calls getFileDirectoryNew with its defaults. For example, sn "S" and date "D" give <files
     * dir>/doorbell/S/history/D.
     */
    fun getDoorbellEventDirectory(sn: String, date: String, fileType: String = "history"): String {
        val path =
            getFileDirectoryNew() + "/$sn/$fileType/$date"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return path
    }

    /**
     * Only builds the path of deviceVersionMap.txt inside fi. It neither creates nor checks that
     * file.
     */
    fun getDeviceVersionDirectory(fi: File): String {
        val deviceVersion = File(fi.path + "/deviceVersionMap.txt")
        UtilLog.d("UtilFile", "-----getDeviceVersionDirectory ${deviceVersion.path}")
        return deviceVersion.path
    }

    /**
     * Recursively adds up the byte lengths of all regular files under file. A path that is neither
     * a file nor a directory, such as one that does not exist, adds 0.
     */
    fun getPathFileSize(file: File): Long {
        var size: Long = 0
        if (file.isFile) {
            size += file.length()
        } else if (file.isDirectory) {
            file.listFiles().forEach { size += getPathFileSize(it) }
        }
        UtilLog.d("utilFile", "-----getPathFileSize ${file.path} || size $size")
        return size
    }

    /**
     * Flattens the tree into regular files only, depth first, in listFiles order, which the
     * platform does not sort. Directories themselves are never added to the list.
     */
    fun getPathFileList(file: File): List<File> {
        val list: MutableList<File> = mutableListOf()
        if (file.isFile) {
            list.add(file)
        } else if (file.isDirectory) {
            file.listFiles().forEach {
                if (it.isFile) {
                    list.add(it)
                } else {
                    list.addAll(getPathFileList(it))
                }
            }
        }
        return list
    }

    /**
     * Empties dir but leaves dir itself in place. Subdirectories are emptied before they are
     * deleted, because File.delete fails on a directory that is not empty. The method throws on
     * the first entry it cannot delete, and earlier deletions stay done.
     */
    fun deleteContents(dir: File) {
        val files = dir.listFiles() ?: throw IOException("not a readable directory: $dir")
        for (file in files) {
            if (file.isDirectory) {
                deleteContents(file)
            }
            if (!file.delete()) {
                throw IOException("failed to delete file: $file")
            }
        }
    }

    /**
     * use closes both streams even if the copy throws. complete runs only after both are closed,
     * and only if no exception escaped.
     */
    inline fun copyFileWithStream(source: File, dest: File, complete: () -> Unit = {}) {
        source.inputStream().use { resin ->
            dest.outputStream().use { resout ->
                val buf = ByteArray(4 * 1024)
                var len: Int
                while (resin.read(buf).also { len = it } > 0) {
                    resout.write(buf, 0, len)
                }
            }
        }
        complete()
    }

    /**
     * Copies from the current positions of the given streams and leaves both streams open, so the
     * caller must close them.
     */
    inline fun copyFileWithStream(source: FileInputStream, dest: FileOutputStream, complete: () -> Unit = {}) {
        val buf = ByteArray(4 * 1024)
        var len: Int
        while (source.read(buf).also { len = it } > 0) {
            dest.write(buf, 0, len)
        }
        complete()
    }

    /**
     * Failures are logged and swallowed, so complete is the only signal of success, and it runs
     * before the streams close. An existing file at filePath is overwritten, and its parent
     * directory must already exist.
     */
    inline fun writeResponseBodyToFile(body: ResponseBody, filePath: String, complete: () -> Unit = {}) {
        val futureDestination = File(filePath)
        val inputStream = body.byteStream()
        var outputStream: FileOutputStream? = null
        try {
            val buffer = ByteArray(4096)
            outputStream = FileOutputStream(futureDestination)
            var read: Int
            while (inputStream.read(buffer).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
            }
            complete()
        } catch (e: Exception) {
            UtilLog.d("FileUtil", "-----write to file $e")
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: Exception) {
                }
            }
            try {
                inputStream.close()
            } catch (e: Exception) {
            }
        }
    }

    @Throws(IOException::class)
    fun zip(srcFile: File, zip: File) {
        // Entry names start from srcFile's own name. Zipping directory X yields entries X/..., and
        // zipping a single file yields one entry. use finishes and closes the archive.
        ZipOutputStream(FileOutputStream(zip)).use { out -> zipFileOrDirectory(out, srcFile, "") }
    }

    @Throws(IOException::class)
    private fun zipFileOrDirectory(out: ZipOutputStream, fileOrDirectory: File, curPath: String) {
        if (!fileOrDirectory.isDirectory) {
            val buffer = ByteArray(4096)
            var bytesRead: Int
            // curPath holds the parent names joined with File.separator, so a nested file becomes
            // an entry such as X/sub/a.txt.
            out.putNextEntry(ZipEntry(curPath + fileOrDirectory.name))
            FileInputStream(fileOrDirectory).use { `in` ->
                while (`in`.read(buffer).also { bytesRead = it } != -1) {
                    out.write(buffer, 0, bytesRead)
                }
            }
            out.closeEntry()
        } else {
            val children = fileOrDirectory.listFiles()
            // An empty or unlistable directory gets its own entry ending in a separator, so
            // unzipping recreates it. A non-empty directory is implied by its children's paths.
            if (children == null || children.isEmpty()) {
                out.putNextEntry(ZipEntry(curPath + fileOrDirectory.name + File.separator))
                out.closeEntry()
            } else {
                for (child in children) {
                    zipFileOrDirectory(out, child, curPath + fileOrDirectory.name + File.separator)
                }
            }
        }
    }

    /**
     * Extracts every entry under outPathString and overwrites existing files. When the check below
     * throws, any entries extracted before it stay on disk.
     */
    fun unZip(zipFilePath: String, outPathString: String) {
        val bytes = ByteArray(4 * 1024)
        var len: Int
        ZipInputStream(FileInputStream(zipFilePath)).use { zipIn ->
            var entry = zipIn.nextEntry
            while (entry != null) {

                val entryName = entry.name
                val filePath = outPathString + File.separator + entryName
                val file = File(filePath)
                // Reject entries that would resolve outside the output directory
                if (!file.canonicalPath.startsWith(File(outPathString).canonicalPath + File.separator)) {
                    throw IOException("entry outside target directory: $entryName")
                }
                if (entry.isDirectory) {
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                } else {
                    if (!file.exists()) {
                        // Creates the parent folders of a file when no directory entry created
                        // them earlier in the archive.
                        file.parentFile?.mkdirs()
                    }
                    FileOutputStream(file).use { out ->
                        while (zipIn.read(bytes).also { len = it } > 0) {
                            out.write(bytes, 0, len)
                        }
                    }
                }
                entry = zipIn.nextEntry
            }
        }
    }
}
