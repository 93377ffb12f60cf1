/*
 * Runs a question-and-answer screen: the user types a question or picks a question card, a token
 * is spent, and the fortune service's answer is shown, with token packs offered for sale when the
 * balance is empty. All screen data is one immutable SubconsciousState in a MutableLiveData, and
 * every method reads the current value, copies it with changed fields and writes it back.
 * loadMainScreen starts the fortune, card, token and config loads. A question goes through
 * requestFortune, which leads to the purchase page, the missing-info overlay, or fortune creation
 * followed by pollFortune. The Job fields let each guarded action run only once at a time.
 */
package pdb.app.user.subconscious

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import pdb.app.base.toast.AppToast
import pdb.app.billing.BillingApi
import pdb.app.billing.PurchaseManager
import pdb.app.billing.QuestionTokenData
import pdb.app.common.UserViewModel
import pdb.app.repo.subconscious.FeedbackBody
import pdb.app.repo.subconscious.FortuneBody
import pdb.app.repo.subconscious.Fortune
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R
import unnamed.AnswerState
import unnamed.AskState
import unnamed.Analytics3
import unnamed.EventBusPoster
import unnamed.SubconsciousFeedState
import unnamed.FortuneApi
import unnamed.LoadState
import unnamed.MarkReadFortuneTask
import unnamed.MissingInfo
import unnamed.TokenProductItem
import unnamed.ProductState
import unnamed.RemoteConfigManager
import unnamed.RepositoryExecutor
import unnamed.SubconsciousPage
import unnamed.SubconsciousState
import unnamed.AppContextProvider
import unnamed.checkError
import unnamed.logError
import java.util.concurrent.CancellationException
import com.android.billingclient.api.BillingFlowParams
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.take
import unnamed.ContextHolder2

/**
 * Builds on UserViewModel, whose userContext supplies the user id, the profile checked by
 * hasMissingInfo and the tracker used by markAnswerRead.
 */
class SubconsciousViewModel : UserViewModel() {

    /**
     * Tokens start at 0, so a paid question asked before refreshTokens finishes is sent to the
     * purchase page.
     */
    private val mutableState = MutableLiveData(
        SubconsciousState(
            feed = SubconsciousFeedState(title = "", subtitle = "", tokens = 0, cards = emptyList()),
            ask = AskState(LoadState.NONE, "", "", false, emptyList()),
            answer = AnswerState("", "", "", true, "", "", "", false, false),
            products = ProductState(),
        )
    )
    val state: LiveData<SubconsciousState> = mutableState

    /**
     * The ask, product, token, feedback and page jobs are each checked with isActive before a new
     * one starts; pollFortune and loadSubconfigs keep no job and can overlap.
     */
    private var askJob: Job? = null
    private var productJob: Job? = null
    private var tokenJob: Job? = null
    private var feedbackJob: Job? = null
    private var pageJob: Job? = null
    /**
     * Holds a typed question that met a zero balance; setPage copies it into feed.selectedId.
     */
    private var pendingQuestion: String? = null
    /**
     * Written after each card page load; QuestionFetcher is given this view model when a page is
     * fetched.
     */
    internal var nextCursor: String? = null
    private var hasMore: Boolean = false

    init {
        // Starts at construction, before any screen method is called, with a handler bound to this
        // view model.
        launch { EventBusPoster.watch(action = SubconsciousEventHandler(this@SubconsciousViewModel)) }
    }

    /**
     * Every page change also writes pendingQuestion into feed.selectedId, so a null
     * pendingQuestion clears the selection.
     */
    fun setPage(page: SubconsciousPage) {
        mutableState.value = mutableState.value?.let {
            it.copy(
                feed = it.feed.copy(selectedId = pendingQuestion),
                page = page
            )
        }
    }

    /**
     * Titles are set at once, before any of the four loads below is started; the loads run side by
     * side and each writes its own part of the state.
     */
    fun loadMainScreen(rfcTitle: String) {
        mutableState.value = mutableState.value?.let {
            it.copy(
                feed = it.feed.copy(
                    title = AppContextProvider.get().getString(R.string.subconscious_main_title),
                    subtitle = AppContextProvider.get().getString(R.string.subconscious_main_subtitle)
                )
            )
        }
        // An empty rfcTitle is passed to FortuneLoader as null; loadFortune uses the same loader
        // with a fortune id.
        launch(block = FortuneLoader(rfcTitle.ifEmpty { null }, this@SubconsciousViewModel))
        loadMoreCards()
        refreshTokens()
        loadSubconfigs()
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun askQuestion(content: String) {
        // Tracked before the checks, so ignored taps are counted too.
        Analytics3.track("fortuneQuestionInputAsk")
        // Content of only spaces trims to empty and is ignored. A typed question has no card id
        // and is never free, so it always needs a token.
        if ((askJob?.isActive == true) || content.trim().isEmpty()) {
            return
        }
        requestFortune(content, null)
    }

    fun onQuestionCardClick(card: QuestionCard) {
        if (askJob?.isActive == true) {
            return
        }
        // Only premium cards cost a token; for a free card requestFortune skips the balance check.
        if (card.premium) {
            Analytics3.track("fortuneQuestionPaidClick")
        } else {
            Analytics3.track("fortuneQuestionFreeClick")
        }
        requestFortune(card.content, card.id, free = !card.premium)
    }

    private fun requestFortune(content: String, id: String?, free: Boolean = false) {
        // The balance comes from the current state. With 0 tokens, or no state at all, a paid
        // question opens the purchase page and no request is sent.
        if (!free && (state.value?.feed?.tokens ?: 0) <= 0) {
            mutableState.value = mutableState.value?.copy(page = SubconsciousPage.Purchased)
            Analytics3.track("fortuneProductShow")
            // Only a typed question is kept; a card question keeps null because the card can be
            // picked again.
            pendingQuestion = if (id.isNullOrEmpty()) content else null
            loadProductList()
            return
        }
        // Checked after the balance, so a user with no tokens sees the purchase page before the
        // profile overlay; hasMissingInfo also sets the overlay itself.
        if (hasMissingInfo()) {
            return
        }
        // The previous answer's motion is cleared so a new question is polled.
        mutableState.value = mutableState.value?.let {
            it.copy(answer = it.answer.copy(motion = ""))
        }
        askJob = launch {
            // The question text and card id (null for typed questions) are sent to create the
            // fortune.
            val result = RepositoryExecutor.execute(FortuneApi::class.java) { createFortune(FortuneBody(content, id)) }
            // If checkError throws, the later steps are skipped and the completion handler below
            // sends the page back to Main.
            result.error.checkError()
            if (result.data.fortune != null) {
                // A fortune in the reply goes through showFortune with LOADING, so if it has no
                // answer data yet the waiting page shows five hints.
                showFortune(result.data.fortune!!, LoadState.LOADING)
            } else {
                mutableState.value = mutableState.value?.let {
                    it.copy(
                        page = SubconsciousPage.Loading,
                        ask = AskState(
                            status = LoadState.LOADING,
                            title = AppContextProvider.get().getString(R.string.subconscious_you_asked),
                            content = "“$content”",
                            premium = !NotificationManagerCompat.from(AppContextProvider.get()).areNotificationsEnabled(),
                            hints = listOf(
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_1),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_2),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_3),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_4),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_5),
                            ),
                        )
                    )
                }
            }
            // Cards and balance are reloaded after creation so the feed shows the spent token;
            // polling starts last.
            loadMoreCards()
            refreshTokens()
            pollFortune()
        }.also { job ->
            job.invokeOnCompletion {
                // Cancellation is ignored, so the page stays as it is; any other failure is logged
                // and the page returns to Main.
                if (it != null && it !is CancellationException) {
                    it.logError()
                    mutableState.value = mutableState.value?.copy(page = SubconsciousPage.Main)
                }
            }
        }
    }

    internal fun loadFortune(id: String) {
        launch(block = FortuneLoader(id, this))
    }

    /**
     * With answer data the Result page is shown; without it the Loading page is shown with the
     * given status.
     */
    internal fun showFortune(fortune: Fortune, status: LoadState = LoadState.SUCCESS) {
        val data = fortune.answer?.data
        if (data != null) {
            // A schema_version of "v2" becomes 2, which is above 1, so the update toast is shown;
            // "v1" or an unparseable value shows no toast. The answer is shown in every case.
            if (fortune.answer?.schema_version?.replace("v", "")
                    ?.toIntOrNull()?.let { it > 1 } == true
            ) {
                AppToast.newBuilder()
                    .setContent(
                        AppContextProvider.get()
                            .getString(R.string.subconscious_version_not_match_update)
                    )
                    .setUrl("https://play.google.com/store/apps/details?id=pdb.app")
                    .setLabel(AppContextProvider.get().getString(R.string.common_update))
                    .show()
            }
            // Motion falls back to the "you asked" string when the fortune has no
            // questionException motion; pollFortune stops when it finds motion set.
            mutableState.value = mutableState.value?.let {
                it.copy(
                    page = SubconsciousPage.Result,
                    answer = it.answer.copy(
                        id = fortune.id,
                        motion = fortune.answer?.data?.questionException?.motion
                            ?: AppContextProvider.get().getString(R.string.subconscious_you_asked),
                        hint = fortune.answer?.data?.questionException?.hint
                            ?: "“${fortune.question}”",
                        expanded = true,
                        word = data.fortuneWord,
                        conclusion = data.fortuneConclusion,
                        deep = data.personalityAnalysis,
                        liked = fortune.feedback == FeedbackBody.like().feedback,
                        disliked = fortune.feedback == FeedbackBody.dislike().feedback
                    )
                )
            }
            Analytics3.track("fortuneAnswerShow")
        } else {
            mutableState.value = mutableState.value?.let {
                it.copy(
                    page = SubconsciousPage.Loading,
                    ask = it.ask.copy(
                        status = status,
                        title = AppContextProvider.get().getString(R.string.subconscious_you_asked),
                        content = "“${fortune.question}”",
                        premium = !NotificationManagerCompat.from(AppContextProvider.get())
                            .areNotificationsEnabled(),
                        hints = if (status == LoadState.SUCCESS) {
                            listOf(
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint)
                            )
                        } else {
                            listOf(
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_1),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_2),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_3),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_4),
                                AppContextProvider.get()
                                    .getString(R.string.subconscious_loading_bottom_hint_5),
                            )
                        }
                    )
                )
            }
        }
    }

    private fun pollFortune() {
        // Once the wait has already reached SUCCESS, no second timer starts.
        if (mutableState.value?.ask?.status == LoadState.SUCCESS) {
            return
        }
        launch {
            // A missing, zero or negative fortuneTimeout becomes 30000 ms, so the default wait is
            // 30 seconds.
            var timeout = RemoteConfigManager.remoteConfigFlow.value?.getLong("fortuneTimeout") ?: 0L
            if (timeout <= 0L) {
                timeout = 30000L
            }
            delay(timeout)
            // After the wait the status becomes SUCCESS with the single hint, whether or not an
            // answer came.
            mutableState.value = mutableState.value?.let {
                it.copy(
                    ask = it.ask.copy(
                        status = LoadState.SUCCESS,
                        hints = listOf(
                            AppContextProvider.get()
                                .getString(R.string.subconscious_loading_bottom_hint)
                        )
                    )
                )
            }
            val motion = state.value?.answer?.motion
            // Motion is cleared when a question is asked and set by showFortune, so a value here
            // means the answer arrived during the wait and no request is needed.
            if (!motion.isNullOrEmpty()) {
                return@launch
            }
            // A single request for the pending fortune; it is not repeated if the answer is still
            // missing.
            val poll = RepositoryExecutor.execute(FortuneApi::class.java) { getPendingFortune() }
            poll.error.checkError(false)
            if (poll.data?.fortune != null) {
                showFortune(poll.data?.fortune!!)
            }
        }
    }

    internal fun loadMoreCards(loadFirst: Boolean = false) {
        // A second call while a page is loading is dropped rather than queued.
        if (pageJob?.isActive == true) {
            return
        }
        pageJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(feed = it.feed.copy(status = LoadState.LOADING))
            }
            val result = RepositoryExecutor.execute(FortuneApi::class.java) { QuestionFetcher(this@SubconsciousViewModel)(it) }
            result.error.checkError()
            // An empty or null cursor means no further pages, so hasMore becomes false.
            nextCursor = result.data.cursor.nextCursor
            hasMore = !nextCursor.isNullOrEmpty()
            mutableState.value = mutableState.value?.let {
                it.copy(
                    feed = it.feed.copy(
                        status = LoadState.SUCCESS,
                        cards = result.data.result ?: emptyList(),
                        hasMore = hasMore
                    )
                )
            }
        }.also {
            // Set when launch returns; the load then sets it from the server cursor before it is
            // copied into feed.hasMore.
            hasMore = true
            // The handler gets a non-null throwable on failure and on cancellation, and both reset
            // the feed status to NONE.
            it.invokeOnCompletion { e ->
                if (e != null) {
                    mutableState.value = mutableState.value?.let { current ->
                        current.copy(feed = current.feed.copy(status = LoadState.NONE))
                    }
                }
            }
        }
    }

    private fun loadSubconfigs() {
        launch {
            // Not guarded by a job, so each call sends a new request; hasMissingInfo reads the
            // result as configs.
            val configs = RepositoryExecutor.execute(FortuneApi::class.java) { ConfigFetcher()(it) }
            configs.error.checkError(false)
            mutableState.value = mutableState.value?.copy(configs = configs.data)
        }
    }

    internal fun refreshTokens() {
        // A refresh already running is reused, as requestFortune and loadMainScreen can both call
        // this.
        if (tokenJob?.isActive == true) {
            return
        }
        tokenJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(feed = it.feed.copy(loadStatus = LoadState.LOADING))
            }
            // The balance is fetched for the current user id from userContext.
            val tokens = RepositoryExecutor.execute(FortuneApi::class.java) { getQuestionTokens(userContext.getUserId()) }
            tokens.error.checkError()
            mutableState.value = mutableState.value?.let {
                it.copy(
                    feed = it.feed.copy(tokens = tokens.data.tokens),
                    products = it.products.copy(tokens = tokens.data.tokens)
                )
            }
        }.also {
            // Runs on success and failure alike, so loadStatus never stays LOADING.
            it.invokeOnCompletion {
                mutableState.value = mutableState.value?.let { current ->
                    current.copy(feed = current.feed.copy(loadStatus = LoadState.NONE))
                }
            }
        }
    }

    fun resetFortuneState() {
        mutableState.value = mutableState.value?.let {
            // Only the selection is cleared; pendingQuestion keeps its value and setPage will
            // write it back.
            it.copy(feed = it.feed.copy(selectedId = null))
        }
    }

    fun markAnswerRead() {
        Analytics3.track("fortuneAnswerRead")
        val answerId = state.value?.answer?.id
        // The read task is queued only when an answer id exists; the page returns to Main either
        // way.
        if (answerId != null) {
            userContext.tracker.enqueue(MarkReadFortuneTask(answerId))
        }
        mutableState.value = mutableState.value?.copy(page = SubconsciousPage.Main)
    }

    fun dislikeAnswer(id: String) {
        // Like and dislike share one job, so either request in flight blocks the other.
        if (feedbackJob?.isActive == true) {
            return
        }
        // An answer already disliked is not sent again, and the state changes only after the
        // server call passes checkError.
        if (state.value?.answer?.disliked != true) {
            Analytics3.track("fortuneAnswerDislike")
            feedbackJob = launch {
                RepositoryExecutor.execute(FortuneApi::class.java) { submitFeedback(id, FeedbackBody.dislike()) }.error.checkError()
                mutableState.value = mutableState.value?.let {
                    it.copy(answer = it.answer.copy(liked = false, disliked = true))
                }
            }
        }
    }

    fun likeAnswer(id: String) {
        if (feedbackJob?.isActive == true) {
            return
        }
        // Mirrors dislikeAnswer: no repeat for an answer already liked, and the state flips only
        // after the call succeeds.
        if (state.value?.answer?.liked != true) {
            Analytics3.track("fortuneAnswerLike")
            feedbackJob = launch {
                RepositoryExecutor.execute(FortuneApi::class.java) { submitFeedback(id, FeedbackBody.like()) }.error.checkError()
                mutableState.value = mutableState.value?.let {
                    it.copy(answer = it.answer.copy(liked = true, disliked = false))
                }
            }
        }
    }

    private fun hasMissingInfo(): Boolean {
        // MBTI is always required. Missing user info counts as empty, since isNullOrEmpty is true
        // for null.
        val needMBTI = userContext.ensureUserInfo().value?.mbti().isNullOrEmpty()
        val needBio =
            if (state.value?.configs?.extraRequiredInfo == "bio") userContext.ensureUserInfo().value?.bio
                .isNullOrEmpty() else false
        val needEducation =
            if (state.value?.configs?.extraRequiredInfo == "education") userContext.ensureUserInfo().value?.userInstitution?.display
                .isNullOrEmpty() else false
        // The overlay is only set here, never cleared; clearOverlay removes it.
        if (needMBTI || needBio || needEducation) {
            mutableState.value = mutableState.value?.copy(
                missing = MissingInfo(needMBTI, needBio, needEducation)
            )
        }
        if (needMBTI) {
            Analytics3.track("fortuneCompleteMBTIShow")
        }
        if (needBio) {
            Analytics3.track("fortuneCompleteBioShow")
        }
        if (needEducation) {
            Analytics3.track("fortuneCompleteEducationShow")
        }
        return needMBTI || needBio || needEducation
    }

    fun clearOverlay() {
        mutableState.value = mutableState.value?.copy(missing = null)
    }

    fun toggleAnswerExpanded() {
        Analytics3.track("fortuneAnswerChangeClick")
        mutableState.value = mutableState.value?.let {
            it.copy(answer = it.answer.copy(expanded = !it.answer.expanded))
        }
    }

    fun loadProductList() {
        // After one successful load the list is kept for the life of the view model; a failed load
        // leaves ERROR, so a later call tries again.
        if (state.value?.products?.status == LoadState.SUCCESS) {
            return
        }
        if (productJob?.isActive == true) {
            return
        }
        productJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(products = it.products.copy(status = LoadState.LOADING))
            }
            val tokenData =
                state.value?.products?.questionTokens ?: run {
                    val loadProductRst =
                        RepositoryExecutor.execute(BillingApi::class.java) { FortuneProductFetcher()(it) }
                    loadProductRst.error.checkError()
                    loadProductRst.data
                }
            // Saved before the store query, so it survives a later failure.
            mutableState.value = mutableState.value?.let {
                it.copy(products = it.products.copy(questionTokens = tokenData))
            }
            val productList = fetchQuestionTokens(tokenData)
            mutableState.value = mutableState.value?.let {
                it.copy(
                    products = it.products.copy(
                        status = LoadState.SUCCESS,
                        products = productList,
                        selectedProduct = productList.firstOrNull { item -> item.details?.productId == tokenData.defaultProductID }
                    )
                )
            }
        }.also {
            // Cancellation also counts as failure here and sets ERROR.
            it.invokeOnCompletion { e ->
                if (e != null) {
                    e.logError()
                }
                if (e != null) {
                    mutableState.value = mutableState.value?.let { current ->
                        current.copy(products = current.products.copy(status = LoadState.ERROR))
                    }
                }
            }
        }
    }

    /**
     * connectWithRetry(3) gives the store client, and ProductDetailsLoader the store offers of the
     * server's packs. No store (or no offers) means no store details, and a placeholder item is
     * built from server data instead.
     */
    private suspend fun fetchQuestionTokens(tokenData: QuestionTokenData): List<TokenProductItem> {
        // firstOrNull keeps only the first list of offers the connection flow produces.
        val offers = PurchaseManager.instance().connectWithRetry(3)
            .flatMapConcat { ProductDetailsLoader(tokenData)(it) }
            .firstOrNull()
        // A null or empty offer list gives exactly one item.
        if (offers.isNullOrEmpty()) {
            val product = tokenData.results.find { it.id == tokenData.defaultProductID }
            return listOf(
                when (product) {
                    // With no server pack matching defaultProductID, the item is built from fixed
                    // values: 68 tokens and the fixed price text.
                    null -> TokenProductItem(
                        tokens = 68,
                        tips = AppContextProvider.get()
                            .getString(R.string.subconscious_product_default_tips),
                        estimatedPrice = "$6.98",
                        current = true
                    )

                    else -> TokenProductItem(
                        productId = product.id,
                        tokens = product.tokens,
                        tips = AppContextProvider.get()
                            .getString(R.string.subconscious_product_default_tips),
                        estimatedPrice = AppContextProvider.get()
                            .getString(R.string.common_loading_translation_hint),
                        current = true
                    )
                }
            )
        }
        // Each store offer supplies price and saving; the server pack supplies the tokens.
        return offers.map { offer ->
            TokenProductItem(
                productId = offer.product.id,
                localizedTips = offer.discount?.let { "-$it%" },
                discount = offer.discount,
                tokens = offer.product.tokens,
                tips = AppContextProvider.get()
                    .getString(R.string.subconscious_product_default_tips),
                current = offer.product.id == tokenData.defaultProductID,
                price = offer.price,
            ).withDetails(offer.details)
        }
    }

    fun selectProduct(item: TokenProductItem) {
        Analytics3.track("fortuneProductSelect")
        // The selection is stored first, whether or not the item can be bought.
        mutableState.value = mutableState.value?.let {
            it.copy(products = it.products.copy(selectedProduct = item))
        }
        launch {
            // Only a pack with store details can be bought; the store decides the purchase.
            val details = item.details ?: return@launch
            // take(1) uses the first connected client only; requireNotNull throws when there is no
            // current activity, and the user id is sent as the account id.
            PurchaseManager.instance().connectWithRetry(3).take(1).collect { client ->
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
                    )
                    .setObfuscatedAccountId(userContext.getUserId())
                    .build()
                client.launchBillingFlow(requireNotNull(ContextHolder2.currentActivity()), params)
            }
        }
    }

    fun showPurchased() {
        // The list loads in the background, so the page can open while products are still LOADING;
        // a list already loaded is not fetched again.
        loadProductList()
        mutableState.value = mutableState.value?.copy(page = SubconsciousPage.Purchased)
        Analytics3.track("fortuneProductShow")
    }
}
