/* Tests that the engine's settings JSON is read and written under its serialized names. */
package com.norvavex.bronline.game.gui.menupausesettingandmap.data

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Parses a four-key JSON with Gson into NativeSettingsKeys and compares the whole object, then
 * serializes it back and expects the identical string. For that to pass, each key name and the key
 * order must match the class, and the fields absent from the JSON must stay null, since Gson
 * leaves null fields out by default.
 */
@RunWith(RobolectricTestRunner::class)
class NativeSettingsKeysTest {
    @Test
    fun serializedNamesReadAndWrittenMissingKeysNull() {
        val json = """{"res":2,"hardwareMaxFps":60,"joysens":1.5,"enableAudioThread":1}"""
        val keys = Gson().fromJson(json, NativeSettingsKeys::class.java)
        assertEquals(NativeSettingsKeys(resolution = 2, hardwareMaxFps = 60, joySens = 1.5f, blockAudioThread = 1), keys)
        assertEquals(json, Gson().toJson(keys))
    }
}
