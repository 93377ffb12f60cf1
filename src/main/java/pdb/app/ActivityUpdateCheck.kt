/*
 * Runs on every activity resume: it offers the open ad if one is ready, then checks for an app
 * update.
 */
package pdb.app

import android.app.Activity

import pdb.app.common.update.UpdateConfigHolder

import unnamed.AdManager

object ActivityUpdateCheck : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        AdManager.showOpenAdIfAvailable()
        UpdateConfigHolder.checkAppUpdate(it)
    }
}
