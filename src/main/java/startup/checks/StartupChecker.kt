// Nothing in the code says what this does. MainActivity calls check on every resume; it is the
// smallest object with that one method and adds no check.
package startup.checks

import android.app.Activity

object StartupChecker {
    fun check(activity: Activity) {
    }
}
