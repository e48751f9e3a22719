/*
 * Holds the game's native settings as one record for Gson, with graphics, controls, voice,
 * interface and winter options. Each property is read from and written to the JSON key in its
 * SerializedName annotation, so renaming a Kotlin property leaves the JSON format unchanged, while
 * editing an annotation changes it. Sensitivities for the joystick, camera and aim are floats;
 * every other value is an integer.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON stays null rather
 * than zero, and an empty object gives all nulls. As a data class, copy can change one setting and
 * keep the rest.
 */
data class NativeSettingsKeys(
    @SerializedName("res")
    val resolution: Int? = null,
    @SerializedName("effect")
    val effectQuality: Int? = null,
    @SerializedName("water")
    val waterQuality: Int? = null,
    @SerializedName("shad")
    val shadowQuality: Int? = null,
    @SerializedName("refl")
    val reflectionOnCar: Int? = null,
    @SerializedName("dd")
    val drawDistance: Int? = null,
    @SerializedName("vegetation")
    val vegetation: Int? = null,
    @SerializedName("ssaa")
    val ssaa: Int? = null,
    @SerializedName("fps")
    val fps: Int? = null,
    @SerializedName("hardwareMaxFps")
    val hardwareMaxFps: Int? = null,
    @SerializedName("carcontrols")
    val carControls: Int? = null,
    @SerializedName("joysens")
    val joySens: Float? = null,
    @SerializedName("camSensX")
    val camSensX: Float? = null,
    @SerializedName("camSensY")
    val camSensY: Float? = null,
    @SerializedName("aimCamSensX")
    val aimCamSensX: Float? = null,
    @SerializedName("aimCamSensY")
    val aimCamSensY: Float? = null,
    @SerializedName("lookbehind")
    val lookBehind: Int? = null,
    @SerializedName("effvolume")
    val effVolume: Int? = null,
    @SerializedName("speakervol")
    val speakerVol: Int? = null,
    @SerializedName("mutemicro")
    val muteMicro: Int? = null,
    @SerializedName("showspeakers")
    val showSpeakers: Int? = null,
    @SerializedName("showvoicechat")
    val showVoiceChat: Int? = null,
    @SerializedName("notOffMicro")
    val notOffMicro: Int? = null,
    @SerializedName("censoredRadio")
    val censoredRadio: Int? = null,
    @SerializedName("enableAudioThread")
    val blockAudioThread: Int? = null,
    @SerializedName("hudVersion")
    val hudVersion: Int? = null,
    @SerializedName("chatVersion")
    val chatVersion: Int? = null,
    @SerializedName("keyboardVersion")
    val keyboardVersion: Int? = null,
    @SerializedName("snowIntensity")
    val snowIntensity: Int? = null,
    @SerializedName("winterSlip")
    val winterSlip: Int? = null
)
