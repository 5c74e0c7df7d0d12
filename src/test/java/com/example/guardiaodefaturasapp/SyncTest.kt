/*
 * Runs a local JDK HttpServer as the sync backend and points the app at it through the sync.url
 * system property. The handler splits each multipart request into a name-to-content map in
 * received. It answers 201 only for the expected X-API-Token value and 401 otherwise. Each test
 * stores three invoices, one whose photo file doesn't exist, enters a token in the sync dialog,
 * then checks the message shown and what arrived.
 */
package com.example.guardiaodefaturasapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.guardiaodefaturasapp.data.database.Fatura
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The parts of each request the backend accepted or refused, by name (the photo as its bytes). */
    private val received = mutableListOf<Map<String, String>>()
    /**
     * Port 0 lets the OS pick a free port, which startBackend then reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @Before
    fun startBackend() {
        server.createContext("/api/invoices") { exchange ->
            val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
            // ISO-8859-1 maps every byte to one char, so photo bytes decode without loss and
            // compare directly with the text written to the file.
            val body = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
            // Splitting on the boundary leaves a preamble before the first part and the closing
            // tail after the last, which drop and dropLast discard. Each part's headers end at its
            // first blank line. The field name comes from name=, and the CRLF before the next
            // boundary is removed.
            received += body.split("--$boundary").drop(1).dropLast(1).associate { part ->
                val (headers, content) = part.split("\r\n\r\n", limit = 2)
                headers.substringAfter("name=\"").substringBefore('"') to content.removeSuffix("\r\n")
            }
            val status = if (exchange.requestHeaders.getFirst("X-API-Token") == "segredo") 201 else 401
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
        // Set after start so the chosen port is known; it must be in place before a sync is
        // triggered.
        System.setProperty("sync.url", "http://127.0.0.1:${server.address.port}/api/invoices")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("sync.url")
        forgetProcessState()
    }

    private fun storeInvoices() {
        // Each photo file holds known text, so the received photo part can be compared as a
        // string.
        val photo = { name: String -> File(rule.activity.filesDir, name).apply { writeText("jpeg $name") }.path }
        runBlocking {
            val dao = database().faturaDao()
            dao.insert(Fatura(nomeLoja = "Loja A", data = day.parse("2026-03-05")!!.time, caminhoFoto = photo("a.jpg"),
                numeroFatura = "NF-1", dataFimGarantia = day.parse("2028-03-05")!!.time))
            dao.insert(Fatura(nomeLoja = "Loja B", data = day.parse("2026-04-01")!!.time, caminhoFoto = photo("b.jpg")))
            // This invoice's photo path has no file. The expected lists below contain no entry for
            // it.
            dao.insert(Fatura(nomeLoja = "Loja C", data = 0L, caminhoFoto = "/sem/foto.jpg"))
        }
        rule.waitForText("Loja C")
    }

    private fun sync(token: String) {
        rule.onNodeWithContentDescription("Sincronizar").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(token)
        rule.onNodeWithText("Sincronizar").performClick()
    }

    @Test
    fun postsEveryInvoiceWithAPhotoAndSaysItSucceeded() {
        storeInvoices()
        sync("segredo")
        rule.waitForText("Faturas sincronizadas com sucesso.")
        // The expected maps show the wire format: dates as yyyy-MM-dd, invoice_number sent empty
        // when unset, and warranty_end_date left out when null.
        assertEquals(
            listOf(
                mapOf("store_name" to "Loja A", "invoice_number" to "NF-1", "issue_date" to "2026-03-05",
                    "warranty_end_date" to "2028-03-05", "photo" to "jpeg a.jpg"),
                mapOf("store_name" to "Loja B", "invoice_number" to "", "issue_date" to "2026-04-01", "photo" to "jpeg b.jpg")
            ),
            received
        )
    }

    @Test
    fun refusedTokenStopsTheBatchAndSaysItFailed() {
        storeInvoices()
        sync("errado")
        rule.waitForText("Falha na sincronização: HTTP 401")
        // Only the first invoice reached the server, so the app stops the batch at the first
        // refused request instead of trying the rest.
        assertEquals(listOf("Loja A"), received.map { it["store_name"] })
    }
}
