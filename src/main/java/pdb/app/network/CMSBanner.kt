package pdb.app.network

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import unnamed.Json

/**
 * Only backgroundImage may be null; every other field is declared non-null.
 */
@Keep
data class CMSBanner(
    @field:Json("backgroundImage") val backgroundImage: Image?,
    @field:Json("canClose") val canClose: Boolean,
    @field:Json("content") val content: String,
    @field:Json("id") val id: String,
    @field:Json("isActive") val isActive: Boolean,
    @field:Json("targetLink") val targetLink: String,
    @field:Json("title") val title: String,
)
