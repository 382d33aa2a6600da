/*
 * Launches the app through StandInRule without signing in and checks that three home-screen texts
 * exist, among them the movie-lobby create button that the lobby tests click.
 */
package com.app.bebinim

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheLobbyCard() {
        standIn.launch()
        compose.onNodeWithText("ساخت لابی فیلم").assertExists()
        compose.onNodeWithText("XXXXXXXX").assertExists()
        compose.onNodeWithText("رتبه‌بندی").assertExists()
    }
}
