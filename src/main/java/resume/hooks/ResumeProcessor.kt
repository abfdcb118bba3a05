// Nothing in the code says what this does. MainActivity calls process on every resume; it is the
// smallest object with that one method and adds no check.
package resume.hooks

import android.app.Activity

object ResumeProcessor {
    fun process(activity: Activity) {
    }
}
