package pdb.app.base.wigets.post

/** How a voice clip's length is written beside its wave: the number, then its unit. */
class AudioDuration {

    /** Under a minute the whole seconds ("12"), else minutes and seconds ("1:05"). */
    fun formatTime(seconds: Float): String {
        val total = seconds.toInt().coerceAtLeast(0)
        return if (total < 60) total.toString() else "%d:%02d".format(total / 60, total % 60)
    }

    /** The unit after [formatTime]: "s" under a minute; none once minutes are written out. */
    fun formatNoLabel(seconds: Float): String? = if (seconds.toInt() < 60) "s" else null

    companion object {
        val formatter = AudioDuration()
    }
}
