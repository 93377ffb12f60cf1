package pdb.app.chat

import io.getstream.chat.android.models.Member

/** 合并两路流：成员列表 + 成员数 */
object MembersWithCountCombiner {
    /** (List<Member>, Int) → Pair<List<Member>, Int> */
    suspend operator fun invoke(list: List<Member>, i: Int): Pair<List<Member>, Int> = Pair(list, i)
}
