package unnamed

import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.analysis.AnalysisReplyDetailData
import pdb.app.repo.board.Board
import pdb.app.repo.collections.Collection
import pdb.app.repo.inbox.SourceContent
import pdb.app.repo.post.Post
import pdb.app.repo.post.PostReplyDetail
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.SubCategoryData

/**
 * Turns the raw target map of an inbox message into its bean, chosen by the map's "type";
 * an unknown type or a map that does not parse gives null.
 */
object ContentParser {

    private val types: Map<String, Class<*>> = mapOf(
        "post" to Post::class.java,
        "analysis" to AnalysisDetailData::class.java,
        "post_reply" to PostReplyDetail::class.java,
        "analysis_reply" to AnalysisReplyDetailData::class.java,
        "profile" to Profile::class.java,
        "collection" to Collection::class.java,
        "board" to Board::class.java,
        "subcategory" to SubCategoryData::class.java,
        "text" to SourceContent::class.java,
    )

    fun parse(content: Map<String, Any>): Any? {
        val clazz = types[content["type"]?.toString()] ?: return null
        return runCatching {
            val gson = JsonParser.get()
            gson.fromJson(gson.toJsonTree(content), clazz)
        }.getOrNull()
    }
}
