package com.ralvatec.sndict

import java.io.File

/**
 * Root check: an su binary in the usual Android places, and su asked to run `id` as root.
 */
object RootHelper {
    private val SU_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
        "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
    )

    fun isRootAvailable(): Boolean = SU_PATHS.any { File(it).exists() }

    /**
     * Asks su for root; the user may be prompted by the su manager. False without an su binary.
     */
    fun requestRootAccess(): Boolean {
        val su = SU_PATHS.firstOrNull { File(it).exists() } ?: return false
        return try {
            val process = ProcessBuilder(su, "-c", "id").redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            process.waitFor() == 0 && output.contains("uid=0")
        } catch (e: Exception) {
            false
        }
    }
}
