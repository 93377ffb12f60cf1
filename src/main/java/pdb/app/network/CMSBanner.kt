/*
 * Holds a Gson-mapped CMS banner in which backgroundImage is the only field declared nullable. The
 * canClose and isActive flags travel with the text and the target link.
 */
package pdb.app.network

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import com.google.gson.annotations.SerializedName

@Keep
data class CMSBanner(
    @field:SerializedName("backgroundImage") val backgroundImage: Image?,
    @field:SerializedName("canClose") val canClose: Boolean,
    @field:SerializedName("content") val content: String,
    @field:SerializedName("id") val id: String,
    @field:SerializedName("isActive") val isActive: Boolean,
    @field:SerializedName("targetLink") val targetLink: String,
    @field:SerializedName("title") val title: String,
)
