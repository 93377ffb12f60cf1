/*
 * Binds one emission of the familiarity flag, IRL track and user info onto the settings fragment's
 * views: badges, the language summary, flair labels, the voice card, username, bio and images.
 * Nothing is touched when the user info is null, so the views keep their previous state. Most
 * badges light only when isFamiliar is exactly true and the field they guard is empty. The labels
 * list built here feeds both the flairs badge and the FlowLabelsView. Relationship wordings are
 * read from the fragment's current config state at call time, not passed in.
 */
package pdb.app.user.setting

import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide

import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.wigets.FlowLabelsView
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.FeelingStatus
import pdb.app.repo.user.UserInfo
import pdb.app.wording.R
import unnamed.orIfEmpty
import unnamed.firstAudio

class ProfileViewBinder(
    private val settingFragment: UserProfileSettingFragment,
    private val flairsLabels: FlowLabelsView,
) {
    suspend operator fun invoke(pe: Triple<Boolean?, IRLTrack?, UserInfo?>) {
        val (isFamiliar, irlTrack, userInfo) = pe
        // A null profile leaves every view as it was.
        if (userInfo == null) return
        val binding = settingFragment.binding
        // A null isFamiliar counts as false, so the badge stays off until familiarity is known to
        // be true.
        binding.degreeAction.updateBadgeFromFlag(isFamiliar == true && userInfo.institution()?.display.isNullOrEmpty(), true)
        // This badge ignores isFamiliar: it is on whenever the languages are missing or marked not
        // set.
        binding.languagesAction.updateBadgeFromFlag(userInfo.selectedLanguages?.isNotSet ?: true, true)
        binding.languagesAction.setValueText(
            if (userInfo.selectedLanguages?.isNotSet ?: true) {
                settingFragment.getString(R.string.common_not_added)
            } else {
                // If isNotSet is false but both lists are null or empty, the value text ends up as
                // an empty string.
                StringBuilder().apply {
                    val speakingLanguages = userInfo.selectedLanguages?.speaking
                    // Example: speaking [A, B] and learning [C] give the speaking string filled
                    // with "A, B", then ";", then the learning string filled with "C", because
                    // joinToString separates with ", " by default.
                    if (!speakingLanguages.isNullOrEmpty()) {
                        append(
                            settingFragment.getString(
                                R.string.speaking_languages_x,
                                speakingLanguages.joinToString(transform = SpeakingLanguageNameMapper)
                            )
                        )
                    }
                    val learningLanguages = userInfo.selectedLanguages?.learning
                    if (learningLanguages.isNullOrEmpty().not()) {
                        // The separator goes in only after a speaking part, so a learning-only
                        // summary has no leading ";".
                        if (isNotEmpty()) append(";")
                        append(
                            settingFragment.getString(
                                R.string.learning_languages_x,
                                learningLanguages!!.joinToString(transform = LearningLanguageNameMapper)
                            )
                        )
                    }
                }.toString()
            }
        )
        settingFragment.binding.irlMusicFalseAction.updateBadgeFromFlag(isFamiliar == true && irlTrack == null, true)
        settingFragment.binding.bioAction.updateBadgeFromFlag(isFamiliar == true && userInfo.bio().isNullOrEmpty(), true)
        // Labels are collected in a fixed order: personalities, pronouns, region wording, region
        // division, age, then relationship.
        val labels = buildList {
            userInfo.personalities?.forEach {
                add(it.personality)
            }
            userInfo.genderStatus?.pronouns?.forEach { pronouns ->
                add(pronouns)
            }
            // Region labels appear only when the region is marked shown. The wording goes through
            // orIfEmpty with a supplier of the region code's flag emoji, and the result is added
            // only if it is non-empty.
            userInfo.region()?.takeIf { it.shown }?.let { region ->
                region.wording.orIfEmpty(RegionCodeSupplier(region)).takeIf { it.isNullOrEmpty().not() }?.let {
                    add(it)
                }
                region.displayDivision?.takeIf { it.isNullOrEmpty().not() }?.let {
                    add(it)
                }
            }
            userInfo.ageStatus?.takeIf { it.shown }?.let { ageStatus ->
                add(
                    buildString {
                        // Example: an ageWording of "Age" with an age of 25 gives "Age 25". With
                        // no wording, the label is just "25".
                        ageStatus.ageWording?.let {
                            append(it).append(" ")
                        }
                        append(ageStatus.age)
                    }
                )
            }
            // Only the two statuses built by FeelingStatus add a label; any other shown id adds
            // nothing. Each uses the configured emoji and text for that id when one exists, and
            // otherwise a localized fallback string.
            userInfo.relationshipStatus?.shownId()?.let { id ->
                if (id == FeelingStatus.createStatusOne().status) {
                    val wording = settingFragment.userContext.userConfigState.value
                        .userPageConfig?.relationshipWordings?.find { it.id == id }
                    if (wording != null) {
                        add("${wording.emoji} ${wording.text}")
                    } else {
                        add(settingFragment.getString(R.string.chat_bubble_feel_me_time))
                    }
                } else
                    if (id == FeelingStatus.createStatusTwo().status) {
                        val wording = settingFragment.userContext.userConfigState.value
                            .userPageConfig?.relationshipWordings?.find { it.id == id }
                        if (wording != null) {
                            add("${wording.emoji} ${wording.text}")
                        } else {
                            add(settingFragment.getString(R.string.chat_bubble_feel_in_relation))
                        }
                    }
            }
        }
        // This must come after buildList, because the badge depends on the labels being empty.
        // Unlike the other badges, it passes no second argument.
        binding.flairsAction.updateBadgeFromFlag(isFamiliar == true && labels.isEmpty())
        // The voice card appears only for users who can edit their voice message; otherwise all
        // its views are GONE.
        if (userInfo.canEditVoiceMessage) {
            settingFragment.binding.tvVoiceCard.visibility = View.VISIBLE
            settingFragment.binding.tvAddVoice.visibility = View.VISIBLE
            settingFragment.binding.voiceOverlay.visibility = View.VISIBLE
            settingFragment.binding.ivVoiceArrow.visibility = View.VISIBLE
            settingFragment.binding.bgVoice.visibility = View.VISIBLE
            val audioUrlString = userInfo.firstAudio()?.url
            val audioUri = audioUrlString?.let { Uri.parse(it) }
            // Without a parsable audio URL, the player is INVISIBLE, so it keeps its layout space.
            settingFragment.binding.audioView
                .setSource(audioUri)
                .setVisibility(if (audioUri != null) View.VISIBLE else View.INVISIBLE)
            // This reads the visibility set just above, so it must stay after it: the add prompt
            // shows only when there is no audio.
            settingFragment.binding.tvAddVoice.visibility =
                if (settingFragment.binding.audioView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // A missing audio clip or duration yields a duration of 0.
            settingFragment.binding.audioView.setDuration((userInfo.firstAudio()?.duration ?: 0).toFloat())
        } else {
            settingFragment.binding.ivVoiceArrow.visibility = View.GONE
            settingFragment.binding.audioView.visibility = View.GONE
            settingFragment.binding.tvVoiceCard.visibility = View.GONE
            settingFragment.binding.tvAddVoice.visibility = View.GONE
            settingFragment.binding.voiceOverlay.visibility = View.GONE
            settingFragment.binding.bgVoice.visibility = View.GONE
        }

        flairsLabels.updateLabels(labels)

        settingFragment.binding.tvUsername.text = userInfo.username
        // A null bio clears the text rather than leaving the old value.
        settingFragment.binding.bioAction.setValueText(
            userInfo.bio() ?: ""
        )
        // A null or failing URL falls back to the default avatar drawable.
        Glide.with(settingFragment)
            .load(userInfo.image?.picURL)
            .placeholder(drawable.ic_default_avatar)
            .error(drawable.ic_default_avatar)
            .into(settingFragment.binding.ivAvatar)
        Glide.with(settingFragment)
            .load(userInfo.backgroundImage?.picURL)
            .placeholder(color.common_placeholder_color)
            .error(color.common_placeholder_color)
            .into(settingFragment.binding.ivBgImg)
        // With no background URL, a hint replaces the image. INVISIBLE keeps the image's space in
        // the layout.
        if (userInfo.backgroundImage?.picURL.isNullOrEmpty()) {
            settingFragment.binding.tvBgImgHint.visibility = View.VISIBLE
            settingFragment.binding.ivBgImg.visibility = View.INVISIBLE
        } else {
            settingFragment.binding.tvBgImgHint.visibility = View.GONE
            settingFragment.binding.ivBgImg.visibility = View.VISIBLE
        }
    }
}
