/*
 * Exercises the store list screen opened by the Lojas button. add types a name into the screen's
 * only text field and presses Adicionar. storedNames reads the stores back through the DAO's flow,
 * so each check covers both screen and database.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetProcessState()

    private fun storedNames() = runBlocking { database().lojaDao().getAll().first() }.map { it.nome }

    private fun add(name: String) {
        // onNode needs exactly one match; a second editable field on this screen would make add
        // fail.
        rule.onNode(hasSetTextAction()).performTextInput(name)
        rule.onNodeWithText("Adicionar").performClick()
    }

    @Test
    fun addsTrimmedStoresInNameOrderIgnoresBlankAndDeletes() {
        rule.onNodeWithContentDescription("Lojas").performClick()
        add("  Zara ")
        // The whitespace-only entry must be ignored. The padded name must be stored trimmed. The
        // expected list is sorted by name, not by insertion order.
        add("   ")
        add("Continente")
        rule.waitForText("Zara")
        rule.waitForText("Continente")
        assertEquals(listOf("Continente", "Zara"), storedNames())
        rule.onNodeWithContentDescription("Remover Continente").performClick()
        // Waiting for the row to leave the screen keeps the database read from racing the delete.
        rule.waitForText("Continente", present = false)
        assertEquals(listOf("Zara"), storedNames())

        rule.onNodeWithContentDescription("Voltar").performClick()
        rule.onNodeWithText("Guardião de Faturas").assertExists()
    }
}
