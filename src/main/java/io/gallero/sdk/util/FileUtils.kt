package io.gallero.sdk.util

import android.content.Context
import android.os.Environment
import io.gallero.sdk.exceptions.files.FileAccessException
import java.io.File
import java.util.regex.Pattern

object FileUtils {

    @Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanPrivate")
    private const val FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION = "[\\\\|?*<\\\">+\\[\\]/':]"
    private val FILE_NAME_ANTIPATTERN = Pattern.compile(
            /* regex = */ FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION,
            /* flags = */ Pattern.CASE_INSENSITIVE
    )

    private const val MAX_FILE_NAME_LENGTH = 250

    const val GALLERO_SDK_FILES_DIR = "gallero-sdk"

    /**
     * I/O utility to provide internal platform-specific directory for the files.
     *
     * If system directory doesn't exist and couldn't be created method throws a [FileAccessException]
     *
     * @param context application context
     * @param directoryName desired directory name
     * @throws FileAccessException
     */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getAppFilesDirOrShowError(context: Context, directoryName: String?): File {
        // A NullPointerException from filesDir and a null result both end in FileAccessException.
        val mainDirectory = try {
            context.filesDir
        } catch (e: NullPointerException) {
            null
        }
        ?: fail()

        // A null directoryName makes the File constructor throw NullPointerException, not
        // FileAccessException.
        val outputDirectory = File(mainDirectory, directoryName)

        // exists() is checked first because mkdirs() returns false for an existing directory; an
        // existing plain file with this name is returned too.
        if (outputDirectory.exists() || outputDirectory.mkdirs()) {
            return outputDirectory
        }

        return fail()
    }

    /**
     * I/O utility to provide external platform-specific directory for the files.
     *
     * If external directory doesn't exist or is unavailable
     * method throws a [FileAccessException]
     *
     * @param context application context
     * @param directoryName desired directory name
     * @throws FileAccessException
     */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getExternalFilesDirOrShowError(context: Context, directoryName: String?): File {
        val mainDirectory = try {
            // getExternalFilesDir returns null when shared storage is unavailable, which ends in
            // FileAccessException.
            context.getExternalFilesDir(null)
        } catch (e: NullPointerException) {
            null
        }
        ?: fail()

        val outputDirectory = File(mainDirectory, directoryName)

        if (outputDirectory.exists() || outputDirectory.mkdirs()) {
            return outputDirectory
        }

        return fail()
    }

    /**
     * I/O utility to provide external platform-specific directory for the files.
     *
     * If external directory doesn't exist or is unavailable
     * method throws a [FileAccessException]
     *
     * @param directoryName desired directory name
     * @throws FileAccessException
     */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getExternalStorageDirOrShowError(directoryName: String?): File {
        val externalDirectory = Environment.getExternalStorageDirectory()
            ?: fail()
        val filesDirectory = File(externalDirectory, directoryName)

        if (!filesDirectory.exists() && !filesDirectory.mkdirs()) {
            return fail()
        }

        return filesDirectory
    }

    /**
     * Creates a [File] in the specific [parentDirPath] parent directory.
     * Throws an exception in case directory is unavailable or couldn't be created
     *
     * @param parentDirPath parent directory [String] path
     * @param directoryName desired directory name
     * @throws FileAccessException
     */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getFilesDirOrShowError(parentDirPath: String?, directoryName: String?): File {
        // A null parentDirPath throws NullPointerException here rather than FileAccessException.
        val parentPathDirectory = File(parentDirPath)
        val filesDirectory = File(parentPathDirectory, directoryName)

        if (!filesDirectory.exists() && !filesDirectory.mkdirs()) {
            return fail()
        }

        return filesDirectory
    }

    // Checks whether directory with specific path exists in the system.
    // If not, tries to create it. Returns whether the directory exists afterwards.
    @JvmStatic
    fun ensureDirExists(directoryPath: String?): Boolean {
        // Null or empty paths return false without touching the file system.
        if (directoryPath.isNullOrEmpty()) {
            return false
        }

        val directory = File(directoryPath)

        return (directory.exists() || directory.mkdirs())
    }

    /**
     * Always throws; the File return type lets it stand in elvis and return positions.
     */
    private fun fail(): File {
        throw FileAccessException("can't get external directory")
    }

    /**
     * Check if file name doesn't contain invalid characters and its length is within the
     * specified limits
     */
    @JvmStatic
    fun isFileNameSafe(name: CharSequence): Boolean {
        // Blank names and names over 250 characters are rejected before the pattern runs.
        if (name.isBlank() || name.length > MAX_FILE_NAME_LENGTH) return false

        // find() matches a single forbidden character anywhere, so "a/b" fails while "scan_1.pdf"
        // passes.
        val invalidCharsMatch = FILE_NAME_ANTIPATTERN.matcher(name).find()
        return !invalidCharsMatch
    }
}
