/*
 * Tests the edit screen that opens when a stored invoice is tapped on the main screen: changing
 * store and number, picking dates in a zone west of UTC, and a save that SQLite rejects. Rows go
 * straight in through the DAOs under runBlocking. waitForText covers the delay until Room's flows
 * reach the UI. tearDown drops the database singleton and FileProvider cache, so every test starts
 * on an empty database.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.example.guardiaodefaturasapp.data.database.Loja
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class EditFaturaTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetProcessState()

    @Test
    fun editsStoredInvoiceWithNewStoreAndNumber() {
        // The store row is inserted alongside the invoice so that the store dropdown offers the
        // invoice's current store.
        runBlocking {
            database().lojaDao().insert(Loja(nome = "Worten"))
            database().faturaDao().insert(Fatura(nomeLoja = "Worten", data = 0L, caminhoFoto = "/w.jpg", numeroFatura = "111"))
        }
        rule.waitForText("Worten")
        rule.onNodeWithText("Worten").performClick()
        rule.waitForText("111")
        // Matching the node on both its label and its current value shows the store field starts
        // on the invoice's own store.
        rule.onNode(hasText("Loja") and hasText("Worten")).assertExists()

        rule.onNodeWithText("Loja").performClick()
        rule.onNodeWithText("➕ Adicionar Nova Loja").performClick()
        // The dialog's label text also exists as plain text, so the set-text action is needed to
        // reach the editable field.
        rule.onNode(hasText("Nome da Loja") and hasSetTextAction()).performTextInput("Fnac")
        rule.onNodeWithText("Adicionar").performClick()
        rule.onNodeWithText("111").performTextReplacement("222")
        rule.onNodeWithText("Salvar Alterações").performScrollTo().performClick()

        rule.waitForText("Nº: 222")
        rule.onNodeWithText("Fnac", substring = true).assertExists()
        val stored = runBlocking { database().faturaDao().getAll().first() }.single()
        // Id 1 holds because this is the first row in a fresh database. Date and photo path must
        // survive the edit unchanged, and the last field stays null because the insert never set
        // it.
        assertEquals(Fatura(1, "Fnac", 0L, "/w.jpg", "222", null), stored)
    }

    @Test
    fun pickedDatesKeepTheirDayWestOfUtc() {
        val zone = TimeZone.getDefault()
        // West of UTC, a picked day taken as UTC midnight would read as the previous local day.
        // Day 10 must still read 10 here.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            // The date is now, so the pickers open on the current month, and the day cells
            // searched below belong to it.
            runBlocking { database().faturaDao().insert(Fatura(nomeLoja = "Worten", data = System.currentTimeMillis(), caminhoFoto = "/w.jpg")) }
            rule.waitForText("Worten")
            rule.onNodeWithText("Worten").performClick()
            rule.waitForText("Salvar Alterações")
            rule.onNodeWithText("Data da Fatura", substring = true).performClick()
            // The day cell is found by a substring of its semantics text, since the full text of
            // the cell carries more than the number.
            rule.onNodeWithText(" 10, ", substring = true).performClick()
            rule.onNodeWithText("OK").performClick()
            rule.onNodeWithText("Garantia até", substring = true).performScrollTo().performClick()
            rule.onNodeWithText(" 20, ", substring = true).performClick()
            rule.onNodeWithText("OK").performClick()
            // Formatted in the same default zone the app now uses, so month and year match what
            // the screen shows.
            val month = SimpleDateFormat("MM/yyyy").format(Date())
            rule.onNodeWithText("Data da Fatura: 10/$month").assertExists()
            rule.onNodeWithText("Garantia até: 20/$month").assertExists()
        } finally {
            // Restoring the zone in finally keeps a failed assertion from leaking the changed zone
            // into later tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun failedSaveStaysOnTheScreen() {
        runBlocking { database().faturaDao().insert(Fatura(nomeLoja = "Worten", data = 0L, caminhoFoto = "/w.jpg")) }
        rule.waitForText("Worten")
        rule.onNodeWithText("Worten").performClick()
        rule.waitForText("Salvar Alterações")
        // The trigger is added only after the screen has loaded. That way the load works, and only
        // the UPDATE issued by Salvar aborts.
        database().openHelper.writableDatabase.execSQL(
            "CREATE TRIGGER falha BEFORE UPDATE ON faturas BEGIN SELECT RAISE(ABORT, 'falha'); END"
        )
        rule.onNodeWithText("Salvar Alterações").performScrollTo().performClick()
        // The sleep gives the failing update time on Room's thread. After it, the edit title must
        // still be shown rather than the main screen.
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onNodeWithText("Editar Fatura").assertExists()
    }
}
