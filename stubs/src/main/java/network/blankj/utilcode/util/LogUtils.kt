// Stand-in for the utility library's logger: hands on to android.util.Log.
package network.blankj.utilcode.util

import android.util.Log

object LogUtils {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
