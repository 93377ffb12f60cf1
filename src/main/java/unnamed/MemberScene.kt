package unnamed

import java.io.Serializable

/** What the member manager of a group is opened for. */
enum class MemberScene : Serializable {
    Add,
    Remove,
    AddMod,
    RemoveMod,
    Unban,
    TransferOwner,
    Pick,
}

typealias MemberAction = MemberScene
typealias MemberOp = MemberScene
typealias MemberOperation = MemberScene
typealias MemberManageType = MemberScene
typealias MemberManageMode = MemberScene
typealias SearchOp = MemberScene
typealias SearchMode = MemberScene
