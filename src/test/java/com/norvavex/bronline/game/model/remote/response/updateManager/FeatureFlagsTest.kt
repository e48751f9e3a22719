/* Tests that feature flags missing from the JSON keep their defaults. */
package com.norvavex.bronline.game.model.remote.response.updateManager

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {
    @Test
    fun emptyJsonGivesDefaults() {
        assertEquals(FeatureFlags(FeatureFlagTypesDownload("", "", ""), 102400, false, 524288),
            Gson().fromJson("{}", FeatureFlags::class.java))
    }
}
