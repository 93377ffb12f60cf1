/*
 * Scrapes the Google Translate mobile page for its language list and for translations, through one
 * lazily built OkHttp client shared by both calls. Each call fetches the page on the IO dispatcher
 * and then parses the HTML with Jsoup on the Default dispatcher. Language lists are cached per app
 * language, so a cached list skips the network. Both functions throw NullPointerException when the
 * response has no body.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.core.os.ConfigurationCompat
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lab.dooze.translator.LangCode
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import pdb.app.base.common.Cache

/**
 * Built from ApiProvider's client on first access, then reused by every later caller.
 */
private val httpClient = lazy { ApiProvider.okHttpClient.newBuilder().build() }
fun getHttpClient(): OkHttpClient = httpClient.value

/**
 * Returns null if reading the locale throws or no locale exists; "zh" maps to "zh-CN" and other
 * codes such as "en" pass through lowercased.
 */
fun getAppLanguage(context: Context): String? = runCatching {
	ConfigurationCompat.getLocales(context.resources.configuration)[0]?.language?.lowercase()
}.getOrNull()?.let {
	if (it == "zh") "zh-CN" else it
}

suspend fun loadLanguageList(
	appLang: String,
	client: OkHttpClient = getHttpClient()
): List<LangCode> {
	// The key includes the language, so "de" and "fr" lists are cached separately.
	val cacheKey = "languageList$appLang"
	val cacheType = Cache.Type.RESPONSE
	val savedList = Cache.loadFromCache<List<LangCode>>(cacheType, cacheKey, withLRU = true)
	if (savedList != null) {
		return savedList
	}
	val url =
		"https://translate.google.com/m?sl=auto&tl=$appLang&mui=tl&hl=$appLang"
	val request = Request.Builder()
		.url(url)
		.build()
	val response = withContext(Dispatchers.IO) {
		FirebasePerfOkHttpClient.execute(client.newCall(request)).body?.string()
	} ?: throw NullPointerException("No translate language result")

	return withContext(Dispatchers.Default) {
		Jsoup.parse(response).select("div.language-item").map {
			val links = it.select("a")
			val href = links.attr("href")
			// Dropping the leading dot turns a relative link like "./m?tl=fr" into "/m?tl=fr",
			// which then resolves against the site root so its tl parameter can be read.
			val uri = href.removePrefix(".")
			val code =
				Uri.parse("https://translate.google.com${uri}").getQueryParameter("tl")
					?: ""
			LangCode(code, links.text())
		}.filter { it.code.isNotEmpty() }.also {
			Cache.storeToCache(it, cacheType, cacheKey)
		}
	}
}

suspend fun translateText(
	text: String,
	lang: String,
	client: OkHttpClient = getHttpClient()
): ValuePair<String, CharSequence> {
	val url =
		"https://translate.google.com/m?sl=auto&tl=$lang&hl=$lang&q=${Uri.encode(text)}"
	val request = Request.Builder()
		.url(url)
		.build()
	val response = withContext(Dispatchers.IO) {
		FirebasePerfOkHttpClient.execute(client.newCall(request)).body?.string()
	} ?: throw NullPointerException("No translate result")

	return withContext(Dispatchers.Default) {
		Jsoup.parse(response).run {
			// Uses the text of the last link in the language bar as the code; !! throws if no such
			// link exists.
			val code = select("div.sl-and-tl > a").last()!!.text()
			val text = select("div.result-container").text()
			if (text.isEmpty()) {
				throw NullPointerException("No translate result")
			}
			ValuePair(code, text)
		}
	}
}
