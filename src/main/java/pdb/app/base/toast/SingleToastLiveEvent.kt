package pdb.app.base.toast

import androidx.lifecycle.MutableLiveData

/**
 * Carries the toast to show to the resumed activity; AppToast marks each config once shown, so an
 * observer added later skips it.
 */
class SingleToastLiveEvent<T> : MutableLiveData<T>()
