package pdb.app.user.setting

import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.UserInfo

class ProfileStateMapper {
    /**
     * Bundles the three nullable inputs, unchanged, into one Triple.
     */
    suspend operator fun invoke(
        isFamiliar: Boolean?,
        irlTrack: IRLTrack?,
        info: UserInfo?,
    ): Triple<Boolean?, IRLTrack?, UserInfo?> {
        return Triple(isFamiliar, irlTrack, info)
    }
}
