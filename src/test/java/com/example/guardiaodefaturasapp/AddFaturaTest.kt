/*
 * Drives the invoice-entry flow through MainActivity under Robolectric and checks both the screen
 * and the database. One test saves two invoices, one with an existing store and one with a store
 * added from the picker, then reads faturas and lojas back. Another pins the time zone west of UTC
 * to check that a picked day keeps its number, and the last checks the back arrow.
 * forgetProcessState runs after each test.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import com.example.guardiaodefaturasapp.data.database.Loja
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AddFaturaTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetProcessState()

    @Test
    fun savesInvoiceWithPickedOrNewStoreAndReturnsToMain() {
        // The store is inserted straight into the database, so the picker already has one entry.
        runBlocking { database().lojaDao().insert(Loja(nome = "Worten")) }
        rule.takePhoto()
        // Saving stays disabled until a store is chosen.
        rule.onNodeWithText("Salvar Fatura").assertIsNotEnabled()
        rule.onNodeWithText("Loja").performClick()
        rule.waitForText("Worten")
        rule.onNodeWithText("Worten").performClick()
        // The padded number checks trimming: the card must show "Nº: NF-9".
        rule.onNode(hasText("Número da Fatura", substring = true) and hasSetTextAction()).performTextInput(" NF-9 ")
        rule.onNodeWithText("Término da Garantia", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Salvar Fatura").assertIsEnabled().performScrollTo().performClick()
        rule.waitForText("Nº: NF-9")
        rule.onNodeWithText("Garantia até: ", substring = true).assertExists()

        rule.takePhoto()
        rule.onNodeWithText("Loja").performClick()
        rule.onNodeWithText("Adicionar nova loja").performClick()
        rule.onNode(hasText("Nome da loja") and hasSetTextAction()).performTextInput("Pingo Doce")
        rule.onNodeWithText("Adicionar").performClick()
        rule.onNodeWithText("Salvar Fatura").assertIsEnabled().performScrollTo().performClick()
        rule.waitForText("Detalhes da Fatura", present = false)

        val faturas = runBlocking { database().faturaDao().getAll().first() }
        // The order follows the DAO's sort by store name, and the second invoice never got a
        // number, so it is null.
        assertEquals(listOf("Pingo Doce" to null, "Worten" to "NF-9"), faturas.map { it.nomeLoja to it.numeroFatura })
        // Every photo must sit directly in filesDir/faturas.
        assertTrue(faturas.all { File(it.caminhoFoto).parentFile == File(rule.activity.filesDir, "faturas") })
        assertEquals(listOf("Pingo Doce", "Worten"), runBlocking { database().lojaDao().getAll().first() }.map { it.nome })
    }

    @Test
    fun pickedDateKeepsItsDayWestOfUtc() {
        val zone = TimeZone.getDefault()
        // At UTC−3 the picker's UTC midnight of the 10th is 21:00 on the 9th locally, so the label
        // reads 10 only if the day is carried across.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            rule.takePhoto()
            rule.onNodeWithText("Data da Fatura", substring = true).performClick()
            // Picks the 10th of the month the picker opens on, which the assertion below takes to
            // be the current month.
            rule.onNodeWithText(" 10, ", substring = true).performClick()
            rule.onNodeWithText("OK").performClick()
            rule.onNodeWithText("Data da Fatura: 10/" + SimpleDateFormat("MM/yyyy").format(Date())).assertExists()
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun backArrowReturnsToCamera() {
        rule.takePhoto()
        rule.onNodeWithContentDescription("Retornar à tela de captura").performClick()
        rule.onNodeWithText("Capturar Fatura").assertExists()
    }
}
