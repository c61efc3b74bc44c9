package kr.pelvara.common.utils

import android.content.Context
import android.content.pm.PackageManager

/** Device attestation needs Google Play services on the device. */
fun canAttest(context: Context): Boolean = try {
    context.packageManager.getPackageInfo("com.google.android.gms", 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
