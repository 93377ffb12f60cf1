package pdb.app.base.toast

fun AppToast.Companion.showErrorMessage(text: String?) {
    ToastExtensionsKt.showErrorMessage(this, text.orEmpty())
}

fun AppToast.Companion.failed(text: String?) {
    ToastExtensionsKt.showErrorMessage(this, text.orEmpty())
}
