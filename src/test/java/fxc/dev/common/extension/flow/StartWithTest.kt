/*
 * Checks that startWith emits its argument before the upstream values: flowOf(2, 3).startWith(1)
 * collects as 1, 2, 3.
 */
package fxc.dev.common.extension.flow

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class StartWithTest {
    @Test
    fun startWithEmitsItsValueBeforeTheUpstream() = runBlocking {
        assertEquals(listOf(1, 2, 3), flowOf(2, 3).startWith(1).toList())
    }
}
