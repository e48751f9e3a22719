/*
 * Stand-in for the TikTok Business SDK, which no registry here serves: the purchase event with its
 * typed fields, its content items and the currency codes, each built through a builder.
 */
package com.tiktok.appevents.contents

import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent

import java.util.UUID

import org.json.JSONObject

/**
 * The Currency enum here holds only five codes, where the SDK's own enum lists many more.
 */
object TTContentsEventConstants {
    enum class Currency { RUB, USD, EUR, KZT, BYN }
}

data class TTContentParams(val contentId: String, val price: Float, val quantity: Int, val contentName: String) {

    class Builder {
        private var contentId = ""
        private var price = 0f
        private var quantity = 0
        private var contentName = ""

        fun setContentId(id: String) = apply { contentId = id }
        fun setPrice(value: Float) = apply { price = value }
        fun setQuantity(value: Int) = apply { quantity = value }
        fun setContentName(name: String) = apply { contentName = name }
        fun build() = TTContentParams(contentId, price, quantity, contentName)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

// A PURCHASE event; each build gets a fresh random id.
class TTPurchaseEvent(
    properties: JSONObject,
    val description: String,
    val currency: TTContentsEventConstants.Currency?,
    val value: Double,
    val contents: Array<TTContentParams>,
    val contentType: String,
) : TTBaseEvent(EventName.PURCHASE.toString(), properties, UUID.randomUUID().toString()) {

    override fun toString() = "${super.toString()} currency=$currency value=$value " +
        "description=$description contentType=$contentType contents=${contents.contentToString()}"

    class Builder {
        var properties = JSONObject()
        private var description = ""
        private var currency: TTContentsEventConstants.Currency? = null
        private var value = 0.0
        private var contents = emptyArray<TTContentParams>()
        private var contentType = ""

        fun setDescription(text: String) = apply { description = text }
        fun setCurrency(code: TTContentsEventConstants.Currency) = apply { currency = code }
        fun setValue(amount: Double) = apply { value = amount }
        fun setContents(items: Array<TTContentParams>) = apply { contents = items }
        fun setContentType(type: String) = apply { contentType = type }
        fun build() = TTPurchaseEvent(properties, description, currency, value, contents, contentType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
