/*
 * Collector that shows each result state's status on the state layout, then applies the user info
 * when a result is present.
 */
package pdb.app.user

import kotlinx.coroutines.flow.FlowCollector

import pdb.app.repo.user.UserInfo

import unnamed.ResultState

class UserInfoStateCollector(private val fragment: UserProfileFragment) :
    FlowCollector<ResultState<UserInfo>> {

    override suspend fun emit(state: ResultState<UserInfo>) {
        fragment.binding.stateLayout.setState(state.state)
        val userInfo = state.result ?: return
        fragment.applyUserInfo(userInfo)
    }
}
