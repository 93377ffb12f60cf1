package pdb.app.im.api.models

/** A member's role in a group chat, as the server writes it. */
enum class GroupRole(val role: String) {
    Admin("admin"),
    Mod("mod"),
}
