/*
 * Data classes for a list of trade offers. An OfferListBean holds a count, a type code and the
 * offers. Each Offer pairs an account's avatar and nickname with the item lists sent and received.
 * Each OfferItem wraps an optional Item carrying image links, prices and category details. The
 * classes hold only the members Kotlin data classes generate, so every value is fixed through the
 * constructors.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

data class OfferListBean(
    val count: Int,
    val list: List<Offer>,
    val type: Int
) {
    /**
     * sentCount and receivedCount are stored apart from sentItems and receivedItems, and nothing
     * here keeps them equal to the list sizes.
     */
    data class Offer(
        val accountInfo: OfferItem.Item.AccountInfo,
        val isOurOffer: Int,
        val offerId: String,
        val offerTime: Long,
        val receivedCount: Int,
        val receivedItems: List<OfferItem>,
        val sentCount: Int,
        val sentItems: List<OfferItem>,
        val status: Int,
        val tradeStatus: Int
    ) {
        /**
         * item is nullable, so code reading an offer's items must handle entries with no Item.
         */
        data class OfferItem(
            val inventoryExist: Int,
            val isSell: Int,
            val item: Item?
        ) {
            data class Item(
                val appid: Int,
                val classid: String,
                val exterior: String,
                val hero: Hero,
                val imageUrl: String,
                val imageUrlMiddle: String,
                val imageUrlSmall: String,
                val instanceid: String,
                val itemId: Long,
                val manual: String,
                val marketHashName: String,
                val name: String,
                val price: Double,
                val quality: Quality,
                val rarity: Rarity,
                val slot: Slot,
                val steamPrice: Double,
                val type: Type,
                val viewLink: String,
                val wear: String
            ) {

                /**
                 * Type, Hero, Slot, Quality and Rarity share the same four fields but are distinct
                 * types, so a value of one cannot be passed where another is expected.
                 */
                data class Type(
                    val categoryName: String,//类型
                    val color: String,
                    val internalName: String,
                    val name: String
                )

                data class Hero(
                    val categoryName: String,
                    val color: String,
                    val internalName: String,
                    val name: String
                )
                data class Slot(
                    val categoryName: String,
                    val color: String,
                    val internalName: String,
                    val name: String
                )
                data class Quality(
                    val categoryName: String,//品质
                    val color: String,
                    val internalName: String,
                    val name: String
                )
                data class Rarity(
                    val categoryName: String,//稀有度
                    val color: String,
                    val internalName: String,
                    val name: String
                )

                /**
                 * AccountInfo is nested inside Item although Offer uses it, which is why Offer
                 * refers to it by the full path OfferItem.Item.AccountInfo.
                 */
                data class AccountInfo(
                    val avatar: String,
                    val nickname: String
                )
            }
        }
    }
}
