/*
 * Builds a log message reporting the client's connection state, read fresh on each call.
 */
package pdb.app.billing

import kotlin.jvm.functions.Function0
import com.android.billingclient.api.BillingClient

class ConnectStateLambda(private val client: BillingClient) : Function0<String> {
    override fun invoke(): String {
        return "connect state ${client.connectionState}"
    }
}
