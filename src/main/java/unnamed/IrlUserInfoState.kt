/*
 * Carries everything one user's in-person profile screen renders: six card objects, an optional
 * cover and MBTI string, the viewed user's uid and username, and two display flags for preview
 * mode and the report option. It is an immutable value holder. Its equals, hashCode and toString
 * are written out by hand over all twelve constructor properties in declaration order, so two
 * states built from equal values compare equal.
 */
package unnamed

class IrlUserInfoState(
  val infoCard: InfoCard,
  val aboutCard: AboutCard,
  val momentsCard: MomentsCard,
  val hobbiesCard: HobbiesCard,
  val chemistryCard: ChemistryCard,
  val songCard: SongCard,
  val myCover: String? = null,
  val myMBTI: String? = null,
  val uid: String,
  val previewMode: Boolean = false,
  val showReport: Boolean = false,
  val username: String
) {
  /**
   * Two states are equal only when every one of the twelve properties matches. Card fields are
   * compared with their own equals, so a card type without value equality makes otherwise
   * identical states unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IrlUserInfoState) return false

    if (infoCard != other.infoCard) return false
    if (aboutCard != other.aboutCard) return false
    if (momentsCard != other.momentsCard) return false
    if (hobbiesCard != other.hobbiesCard) return false
    if (chemistryCard != other.chemistryCard) return false
    if (songCard != other.songCard) return false
    if (myCover != other.myCover) return false
    if (myMBTI != other.myMBTI) return false
    if (uid != other.uid) return false
    if (previewMode != other.previewMode) return false
    if (showReport != other.showReport) return false
    if (username != other.username) return false

    return true
  }

  /**
   * Folds the same twelve properties with the usual multiply-by-31 step, so states that are equal
   * under equals always hash alike. A property added to the class must be added here, in equals
   * and in toString together.
   */
  override fun hashCode(): Int {
    var result = infoCard.hashCode()
    result = 31 * result + aboutCard.hashCode()
    result = 31 * result + momentsCard.hashCode()
    result = 31 * result + hobbiesCard.hashCode()
    result = 31 * result + chemistryCard.hashCode()
    result = 31 * result + songCard.hashCode()
    // A null cover or MBTI contributes 0 to the hash.
    result = 31 * result + (myCover?.hashCode() ?: 0)
    result = 31 * result + (myMBTI?.hashCode() ?: 0)
    result = 31 * result + uid.hashCode()
    result = 31 * result + previewMode.hashCode()
    result = 31 * result + showReport.hashCode()
    result = 31 * result + username.hashCode()
    return result
  }

  override fun toString(): String {
    return "IrlUserInfoState(infoCard=$infoCard, aboutCard=$aboutCard, momentsCard=$momentsCard, " +
      "hobbiesCard=$hobbiesCard, chemistryCard=$chemistryCard, " +
      "songCard=$songCard, myCover=$myCover, myMBTI=$myMBTI, uid=$uid, previewMode=$previewMode, " +
      "showReport=$showReport, username=$username)"
  }
}
