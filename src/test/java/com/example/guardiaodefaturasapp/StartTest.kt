/*
 * Starts MainActivity on an empty database and expects the main screen's title and empty-list
 * message. It also expects a file named faturas_database to exist, which shows that start-up
 * already opened Room rather than deferring it to first use.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetProcessState()

    @Test
    fun startShowsMainScreenAndOpensDatabase() {
        rule.onNodeWithText("Guardião de Faturas").assertExists()
        rule.onNodeWithText("Nenhuma fatura guardada.").assertExists()
        assertTrue(rule.activity.getDatabasePath("faturas_database").exists())
    }
}
