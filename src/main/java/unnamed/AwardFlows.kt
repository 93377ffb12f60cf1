/*
 * Exposes two cache-then-network flows for award data. Each flow emits a cached copy first, when
 * allowed and present, then fetches fresh data, emits it, and writes it back under the same key.
 * Cache reads run on the IO dispatcher and parse JSON with Gson. Any error during a cache read
 * becomes null, so the network fetch still runs. Collectors therefore receive one or two
 * emissions.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.repo.award.Award
import pdb.app.repo.award.AwardSummaryUserList

/**
 * 打赏用户摘要列表 Flow
 */
fun AwardApi.getAwardSourceSummary(source: String, sourceID: String, ignoreCache: Boolean = false) = flow {
	// The same key is used both to read the cache and to store the fresh result, so both steps hit
	// the same entry.
	val key = "AwardSourceSummary$source$sourceID"
	if (!ignoreCache) {
		val cache = loadSummaryFromCache(true, Cache.Type.RESPONSE, key)
		if (cache != null) emit(cache)
	}
	val data = fetchAwardSummary(source, sourceID)
	emit(data)
	// The store runs after the emit, so collectors see fresh data before the write; if the fetch
	// throws, nothing is stored.
	Cache.storeToCache(data, Cache.Type.RESPONSE, key)
}

/**
 * 打赏记录列表 Flow
 */
fun AwardApi.getSourceAwardListFlow(source: String, sourceID: String, ignoreCache: Boolean = false) = flow {
	val key = "SourceAwardList$source$sourceID"
	if (!ignoreCache) {
		val cache = loadListFromCache(true, Cache.Type.RESPONSE, key)
		if (cache != null) emit(cache)
	}
	val data = fetchSourceAwardList(source, sourceID)
	emit(data)
	Cache.storeToCache(data, Cache.Type.RESPONSE, key)
}

// 从缓存加载（私有，用于摘要列表）
private suspend fun loadSummaryFromCache(
	withLRU: Boolean,
	type: Cache.Type,
	filename: String
): AwardSummaryUserList? = withContext(Dispatchers.IO) {
	try {
		val startTime = SystemClock.uptimeMillis()
		val content = if (withLRU) {
			Cache.getLruCache(type).get(filename)
		} else {
			val file = File(Cache.getCacheDir2(type, false), filename)
			// A missing file yields null, so the flow skips the cached emission.
			if (!file.exists()) return@withContext null
			FileInputStream(file).use { fis ->
				fis.readBytes().toString(Charsets.UTF_8)
			}
		} ?: return@withContext null
		// The anonymous TypeToken keeps the full generic type for Gson.
		val obj = JsonParser.gson.fromJson<AwardSummaryUserList>(content, object : TypeToken<AwardSummaryUserList>() {}.type)
		AppLogger.debug("Cache") {
			"loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - startTime}, obj = ${obj}"
		}
		obj
	} catch (err: Throwable) {
		AppLogger.error("Cache", err)
		null
	}
}

// 从缓存加载（私有，用于记录列表）
private suspend fun loadListFromCache(
	withLRU: Boolean,
	type: Cache.Type,
	filename: String
): List<Award>? = withContext(Dispatchers.IO) {
	try {
		val startTime = SystemClock.uptimeMillis()
		val content = if (withLRU) {
			Cache.getLruCache(type).get(filename)
		} else {
			val file = File(Cache.getCacheDir2(type, false), filename)
			if (!file.exists()) return@withContext null
			FileInputStream(file).use { fis ->
				fis.readBytes().toString(Charsets.UTF_8)
			}
		} ?: return@withContext null
		val obj = JsonParser.gson.fromJson<List<Award>>(content, object : TypeToken<List<Award>>() {}.type)
		AppLogger.debug("Cache") {
			"loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - startTime}, obj = ${obj}"
		}
		obj
	} catch (err: Throwable) {
		AppLogger.error("Cache", err)
		null
	}
}

// 实际拉取摘要列表
private suspend fun AwardApi.fetchAwardSummary(source: String, sourceID: String): AwardSummaryUserList = withContext(Dispatchers.IO) {
	val res = getAwardSummaryUserList(source, sourceID)
	// The response error goes to ErrorHandler before the data is returned.
	ErrorHandler.handle(res.error)
	res.data
}

// 实际拉取记录列表
private suspend fun AwardApi.fetchSourceAwardList(source: String, sourceID: String): List<Award> = withContext(Dispatchers.IO) {
	// Group-chat sources use a separate endpoint keyed only by sourceID; other sources use
	// getAwardList, where a null result becomes an empty list.
	if (source == UserSettingPage.GROUP_CHAT.text) {
		val res = getGroupChatAwards(sourceID)
		ErrorHandler.handle(res.error)
		res.data.awards
	} else {
		val res = getAwardList(source, sourceID)
		ErrorHandler.handle(res.error)
		res.data.result ?: emptyList()
	}
}
