/*
 * Everything JNIActivityViewModel.requestJson loads: one field per archive file or server answer,
 * null until its loader succeeds. Each loader copies in only its own field.
 */
package com.norvavex.bronline.game.core.model

import com.norvavex.bronline.game.core.viewmodel.CarColorsNewModel
import com.norvavex.bronline.game.core.viewmodel.TunePart
import com.norvavex.bronline.game.core.viewmodel.VinylPart
import com.norvavex.bronline.game.gui.craft.model.response.CommonFilterCategoriesResponse
import com.norvavex.bronline.game.gui.craft.model.response.CraftCategoriesResponse
import com.norvavex.bronline.game.gui.craft.model.response.CraftItemsJsonResponse
import com.norvavex.bronline.game.gui.craft.model.response.MarketDeliveryFiltersResponse
import com.norvavex.bronline.game.gui.familysystem.data.FamilySystemList
import com.norvavex.bronline.game.gui.fractions.data.FractionQuestsObj
import com.norvavex.bronline.game.gui.fractions.data.FractionsDocumentsObjList
import com.norvavex.bronline.game.gui.fractions.data.FractionsShopList
import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import com.norvavex.bronline.game.model.remote.response.blackpass.BlackPassItems
import com.norvavex.bronline.game.model.remote.response.bprewards.BpRewardsResponse
import com.norvavex.bronline.game.model.remote.response.calendar.CalendarResponse
import com.norvavex.bronline.game.model.remote.response.cases.CasesResponse
import com.norvavex.bronline.game.model.remote.response.holidayevents.HolidayEventsResponse
import com.norvavex.bronline.game.model.remote.response.marketplace.MarketplaceLimitsResponse
import com.norvavex.bronline.game.model.remote.response.tanpin.TanpinBannerDataResponse
import com.norvavex.bronline.game.model.remote.response.videoplayer.PlayerResponse
import com.google.gson.JsonObject

/**
 * Every field defaults to null, so ConfigurationJsonModel() is the empty state
 * JNIActivityViewModel starts from, and a null field cannot tell "not loaded yet" from "failed".
 * Loaders change it only through copy, so each must name its own field; marketFiltersResponse and
 * commonFilterCategoriesResponse share a type but are separate fields. As a data class it compares
 * by value, so a StateFlow holding it emits nothing when a copy equals the current state. Because
 * all VehicleJsonModel parameters have defaults, Kotlin gives it a no-argument constructor, so
 * Gson keeps 0 and null for missing keys.
 */
data class ConfigurationJsonModel(
    val vehicles: List<VehicleJsonModel>? = null,
    val socialInteractions: List<JsonObject>? = null,
    val familySystem: FamilySystemList? = null,
    val calendar: CalendarResponse? = null,
    val cases: CasesResponse? = null,
    val awards: BpRewardsResponse? = null,
    val marketFiltersResponse: CommonFilterCategoriesResponse? = null,
    val limitsResponse: MarketplaceLimitsResponse? = null,
    val marketDeliveryFiltersResponse: MarketDeliveryFiltersResponse? = null,
    val fractionDocs: FractionsDocumentsObjList? = null,
    val fractionShop: FractionsShopList? = null,
    val fractionQuestsData: FractionQuestsObj? = null,
    val holidayEventsObj: HolidayEventsResponse? = null,
    val donateTypeList: List<JsonObject>? = null,
    val carColorList: List<CarColorsNewModel>? = null,
    val blackPassItems: BlackPassItems? = null,
    val arrayItems: List<JsonObject>? = null,
    val skinsList: List<JsonObject>? = null,
    val tuneScreens: List<TunePart>? = null,
    val vinyls: List<VinylPart>? = null,
    val tanpinBannerDataResponse: TanpinBannerDataResponse? = null,
    val playerResponse: PlayerResponse? = null,
    val craftItemsJsonResponse: CraftItemsJsonResponse? = null,
    val craftCategoriesResponse: CraftCategoriesResponse? = null,
    val commonFilterCategoriesResponse: CommonFilterCategoriesResponse? = null,
    val appConfig: AppConfigResponse? = null
) {
    // One vehicle of vehicles.json.
    data class VehicleJsonModel(val id: Int = 0, val name: String? = null)
}
