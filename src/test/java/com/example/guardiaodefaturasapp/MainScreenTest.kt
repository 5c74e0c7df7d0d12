/*
 * Checks the main list against invoices inserted directly through the DAO: ordering, deleting, and
 * opening the edit screen. store inserts its arguments one by one under runBlocking. waitForText
 * then waits until Room's flow has reached the list before assertions run.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.guardiaodefaturasapp.data.database.Fatura
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Test dates are parsed with the pattern the cards display, in the default zone and locale, so
     * parse and display agree on the day.
     */
    private val day = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    @After
    fun tearDown() = forgetProcessState()

    private fun store(vararg faturas: Fatura) = runBlocking { faturas.forEach { database().faturaDao().insert(it) } }

    @Test
    fun listsInvoicesByStoreThenNewestFirst() {
        store(
            Fatura(nomeLoja = "Zara", data = day.parse("01/03/2026")!!.time, caminhoFoto = "/z.jpg"),
            Fatura(nomeLoja = "Continente", data = day.parse("01/01/2026")!!.time, caminhoFoto = "/c1.jpg", numeroFatura = "NF-1"),
            Fatura(nomeLoja = "Continente", data = day.parse("05/02/2026")!!.time, caminhoFoto = "/c2.jpg",
                dataFimGarantia = day.parse("05/02/2028")!!.time)
        )
        // The warranty line belongs to one card, so waiting for it ensures the list has rendered
        // with stored data.
        rule.waitForText("Garantia até: 05/02/2028")
        // The merged texts of each card are joined with ", ". The expected order sorts stores by
        // name. Within one store, the invoice from the later month comes first. The store that
        // sorts last appears last despite having the latest date of all. Number and warranty lines
        // appear only when set.
        val cards = rule.onAllNodesWithText("Data: ", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(
            listOf(
                "Continente, Data: 05/02/2026, Garantia até: 05/02/2028",
                "Continente, Data: 01/01/2026, Nº: NF-1",
                "Zara, Data: 01/03/2026"
            ),
            cards
        )
    }

    @Test
    fun deletingAnInvoiceRemovesItFromListAndDatabase() {
        store(Fatura(nomeLoja = "Worten", data = 0L, caminhoFoto = "/w.jpg"), Fatura(nomeLoja = "Fnac", data = 0L, caminhoFoto = "/f.jpg"))
        rule.waitForText("Fnac")
        // The list is sorted by store name, so index 1 is the delete button of the name that sorts
        // second.
        rule.onAllNodesWithContentDescription("Excluir fatura")[1].performClick() // Fnac, Worten
        rule.waitForText("Worten", present = false)
        // Reads the table back through the DAO, so the delete must have reached the database and
        // not only the list.
        assertEquals(listOf("Fnac"), runBlocking { database().faturaDao().getAll().first() }.map { it.nomeLoja })
    }

    @Test
    fun tappingAnInvoiceOpensItsEditScreen() {
        store(Fatura(nomeLoja = "Worten", data = 0L, caminhoFoto = "/w.jpg", numeroFatura = "77"))
        rule.waitForText("Worten")
        rule.onNodeWithText("Worten").performClick()
        rule.waitForText("Editar Fatura")
        rule.waitForText("77")
    }
}
