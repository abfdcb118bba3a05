// Stand-in for the maker's common library (fxc.dev.common): flow extensions.
package fxc.dev.common.extension.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart

/** Emits [value] first, then everything the upstream emits. */
fun <T> Flow<T>.startWith(value: T): Flow<T> = onStart { emit(value) }
