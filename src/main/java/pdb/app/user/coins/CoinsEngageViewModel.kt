/*
 * Keeps the coins screen state in a StateFlow. Balance and check-in status come from the shared
 * user context's flows, and the pack list comes from the coins service. Actions post to the
 * service on the IO dispatcher, then ask the user context to refresh, so the collectors started in
 * init copy the new values into the state.
 */
package pdb.app.user.coins

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import unnamed.ApiProvider
import unnamed.CoinsApi
import unnamed.CoinsEngageState
import unnamed.handleError

class CoinsEngageViewModel : UserViewModel() {

   /**
    * Built on first use, which happens when init calls loadPacks.
    */
   private val service: CoinsApi by lazy { ApiProvider.instance.retrofit().create(CoinsApi::class.java) }

   private val mutableState = MutableStateFlow(CoinsEngageState())
   val state: StateFlow<CoinsEngageState> = mutableState

   init {
      launch {
         userContext.refreshCoinsState()
         // collectLatest suspends for as long as this flow keeps emitting, so the status flow
         // below gets its own launch instead of following here.
         userContext.coinBalanceState.collectLatest {
            update { copy(balance = it.amount) }
         }
      }

      userContext.refreshCoinsState()
      launch {
         userContext.coinsStatus.collectLatest { data ->
            update {
               copy(checkIn = data)
            }
         }
      }

      loadPacks()
   }

   fun fetchStatus() {
      launch {
         withContext(Dispatchers.IO) {
            service.postCheckIn().error.handleError()
         }
         userContext.refreshCoinsState()
      }
   }

   fun loadPacks() {
      launch {
         val result = withContext(Dispatchers.IO) {
            val result = service.getCoinsPacks()
            result.error.handleError()
            result
         }
         update {
            copy(
               packs = result.data.results.filter {
                  it.type in listOf(
                     "shortVideo",
                     "inviteFriends",
                     "tiktok",
                     "goPremium"
                  )
               }
            )
         }
      }
   }

   fun checkIn() {
      launch {
         withContext(Dispatchers.IO) {
            service.postPromoteCoinsCallback().error.handleError()
         }
         userContext.refreshCoinsState()
         // Unlike fetchStatus, this reloads the packs as well as refreshing the coins state.
         loadPacks()
      }
   }

   fun showLoading() {
      userContext.refreshCoinsState()
   }

   /**
    * The block receives the current state and returns its replacement, so update { copy(balance =
    * 5) } changes only balance.
    */
   private fun update(block: CoinsEngageState.() -> CoinsEngageState) {
      mutableState.value = mutableState.value.block()
   }
}
