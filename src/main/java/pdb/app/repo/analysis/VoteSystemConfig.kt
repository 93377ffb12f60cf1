/*
 * Wraps a vote-system config as a pickable Option whose sub-options are that system's
 * personalities, and tracks which sub-option the user picked. id, name and system all come from
 * the wrapped config; name and system both return the system string. The picked list is held
 * alongside the config and can be carried through a Parcel.
 */
package pdb.app.repo.analysis

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import pdb.app.base.wigets.OptionPickerListView.Option

@Keep
data class VoteSystemConfig(
    val config: VoteSystemConfigData,
    private var pickedOptions: ArrayList<Option>? = null
) : Option, Parcelable {

    override fun id(): String {
        return config.id
    }

    override fun name(): String {
        return config.system
    }

    override fun system(): String {
        return config.system
    }

    override fun subOptions(): List<Option> {
        return config.personalities
    }

    /**
     * Single selection: the list is created lazily and cleared before adding, so it holds at most
     * one option afterwards.
     */
    override fun addPickedOption(option: Option) {
        if (pickedOptions == null) {
            pickedOptions = arrayListOf()
        }

        pickedOptions?.clear()
        pickedOptions?.add(option)
    }

    /**
     * Matching is by id() through OptionIdMatcher, so an equal-id option removes the stored entry
     * even if it is a different instance. Does nothing while no option has ever been picked.
     */
    fun removePickedOption(option: Option) {
        pickedOptions?.removeIf(OptionIdMatcher(option))
    }

    override fun clearPicked() {
        pickedOptions?.clear()
    }

    override fun pickedOption(): List<Option>? {
        return pickedOptions
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The config is written first, then a 0/1 null flag, then a count and each option;
     * createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        config.writeToParcel(parcel, flags)

        val options = pickedOptions
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(options.size)
            options.forEach {
                // writeParcelable records the concrete class, so reading back rebuilds each option
                // with its own type.
                parcel.writeParcelable(it, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<VoteSystemConfig> {
        override fun createFromParcel(parcel: Parcel): VoteSystemConfig {
            val config = VoteSystemConfigData.CREATOR.createFromParcel(parcel)

            val pickedOptions: ArrayList<Option>?
            if (parcel.readInt() == 0) {
                pickedOptions = null
            } else {
                val size = parcel.readInt()
                pickedOptions = ArrayList(size)
                for (i in 0 until size) {
                    // A null entry read back throws here instead of entering the list.
                    pickedOptions.add(parcel.readParcelable(VoteSystemConfig::class.java.classLoader)!!)
                }
            }

            return VoteSystemConfig(config, pickedOptions)
        }

        override fun newArray(size: Int): Array<VoteSystemConfig?> {
            return arrayOfNulls(size)
        }
    }
}
