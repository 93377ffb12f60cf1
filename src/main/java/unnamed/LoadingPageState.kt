package unnamed

data class LoadingPageState(val loadState: LoadState2 = LoadState2.LOADING) : UiState
