package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take

/** This LiveData as a flow: each collector starts with the current value, then follows changes. */
fun <T> LiveData<T>.asColdFlow(): Flow<T> = asFlow()

fun <T> Flow<T>.asColdFlow(): Flow<T> = this

@JvmName("asColdFlowOfLiveData")
fun <T> asColdFlow(source: LiveData<T>): Flow<T> = source.asFlow()

@JvmName("asColdFlowOf")
fun <T> asColdFlow(source: Flow<T>): Flow<T> = source

fun <T> LiveData<T>.bufferedFlow(): Flow<T> = asFlow()

/** The first [count] values of [flow]. */
fun <T> chunkedFlow(flow: Flow<T>, count: Int): Flow<T> = flow.take(count)
