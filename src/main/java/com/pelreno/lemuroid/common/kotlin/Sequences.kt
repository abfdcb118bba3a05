package com.pelreno.lemuroid.common.kotlin

/** A sequence whose items are produced only when reached, so `all`/`any` stop at the first answer. */
fun <T> lazySequenceOf(vararg producers: () -> T): Sequence<T> = producers.asSequence().map { it() }
