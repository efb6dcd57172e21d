/*
 * Stops the app on devices that look rooted or emulated: ensureSecureEnvironment throws
 * SecurityException when either check succeeds. Emulator detection ORs many Build field patterns,
 * so one match is enough. Root detection reuses that result to ignore test-keys builds and
 * /system/xbin/su on emulators, while the Superuser.apk check applies on every device.
 */
package seltavan.app.common

import android.os.Build
import java.io.File

fun ensureSecureEnvironment() {
    if (isRooted() || isEmulator()) {
        throw SecurityException("Security error")
    }
}

private fun isEmulator(): Boolean {
    var result = false

    if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
        result = true
    }
    // Each remaining check is ORed in, so any one matching field marks the device as an emulator.
    // For example, a PRODUCT containing "sdk" matches no matter what the other fields hold.
    result = result or (Build.FINGERPRINT.startsWith("generic"))

    result = result or (Build.FINGERPRINT.startsWith("unknown"))

    result = result or (Build.HARDWARE.contains("goldfish"))

    result = result or (Build.HARDWARE.contains("ranchu"))

    result = result or (Build.MODEL.contains("google_sdk"))

    result = result or (Build.MODEL.contains("Emulator"))

    result = result or (Build.MODEL.contains("Android SDK built for x86"))

    result = result or (Build.MANUFACTURER.contains("Genymotion"))

    result = result or (Build.PRODUCT.contains("sdk_google"))

    result = result or (Build.PRODUCT.contains("google_sdk"))

    result = result or (Build.PRODUCT.contains("sdk"))

    result = result or (Build.PRODUCT.contains("sdk_x86"))

    result = result or (Build.PRODUCT.contains("vbox86p"))

    result = result or (Build.PRODUCT.contains("emulator"))

    result = result or (Build.PRODUCT.contains("simulator"))

    return result
}

private fun isRooted(): Boolean {
    val emulator = isEmulator()

    // get from build info, ignored on emulators
    val buildTags = Build.TAGS
    val test = !emulator && buildTags != null && buildTags.contains("test-keys")

    // check if /system/app/Superuser.apk is present
    val superuser = File("/system/app/Superuser.apk").exists()

    // check if /system/xbin/su is present, ignored on emulators
    val file = File("/system/xbin/su")
    val su = !emulator && file.exists()

    return test || superuser || su
}
