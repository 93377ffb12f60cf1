/*
 * Describes one premium feature, with an optional image and separate free and premium values.
 */
package pdb.app.network

import androidx.annotation.Keep

import pdb.app.network.bean.Image

@Keep
data class PremiumItem(
    val id: String,
    val title: String,
    val description: String,
    val image: Image?,
    val free: PremiumItemValue?,
    val premium: PremiumItemValue?,
)
