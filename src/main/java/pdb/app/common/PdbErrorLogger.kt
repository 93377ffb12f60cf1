/*
 * Logs any upstream flow exception under the PDB tag and completes the flow without rethrowing.
 */
package pdb.app.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

import unnamed.logError

private fun <T> Flow<T>.catchPdbError() = catch { e -> e.logError("PDB") }
