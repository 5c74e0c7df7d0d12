package com.example.guardiaodefaturasapp.sync

import android.util.Log
import com.example.guardiaodefaturasapp.data.database.Fatura
import java.io.File
import java.io.FileInputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sincronizador de faturas para o backend.
 * Utiliza HttpURLConnection para realizar upload multipart/form-data do ficheiro binário de imagem
 * a partir do armazenamento local e dos campos de texto sem dependências extras de bibliotecas.
 */
class SyncManager {

    companion object {
        private const val TAG = "SyncManager"
        // The default; the system property sync.url points the sync at another backend.
        private const val BASE_URL = "https://invoices-backend.example/api/invoices"
    }

    /**
     * Realiza o sync do lote. Se alguma falhar, paramos e retornamos erro.
     * @param apiToken Token de segurança para autenticação no backend (header X-API-Token)
     */
    suspend fun syncInvoices(faturas: List<Fatura>, apiToken: String): Result<Unit> = withContext(Dispatchers.IO) {
        Log.i(TAG, "Iniciando sincronização de ${faturas.size} faturas com o backend Express...")

        // A new formatter per call because SimpleDateFormat is not thread-safe; it uses the
        // device's default time zone.
        val dateFormater = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        for (fatura in faturas) {
            try {
                val file = File(fatura.caminhoFoto)
                // A missing photo skips only this invoice; the batch can still end in success.
                if (!file.exists()) {
                    Log.w(TAG, "Ficheiro da foto não existe: ${fatura.caminhoFoto}. Saltando fatura ID ${fatura.id}")
                    continue
                }

                // Formatar data de emissão (fatura.data é Long)
                val issueDateStr = dateFormater.format(Date(fatura.data))
                // Formatar data de fim de garantia se houver, senão enviar string vazia
                val warrantyDateStr = fatura.dataFimGarantia?.let { dateFormater.format(Date(it)) } ?: ""

                val result = uploadMultipart(System.getProperty("sync.url") ?: BASE_URL, fatura, issueDateStr, warrantyDateStr, file, apiToken)
                if (result.isSuccess) {
                    Log.i(TAG, "Sincronizada fatura ID ${fatura.id} de '${fatura.nomeLoja}' com sucesso.")
                } else {
                    Log.e(TAG, "Falha ao sincronizar fatura ID ${fatura.id}: ${result.exceptionOrNull()?.message}")
                    // Em caso de erro, paramos o lote e devolvemos a falha
                    return@withContext Result.failure(result.exceptionOrNull() ?: Exception("Erro de sincronização"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro inesperado ao sincronizar fatura ID ${fatura.id}: ${e.message}")
                return@withContext Result.failure(e)
            }
        }

        Result.success(Unit)
    }

    /**
     * Faz o pedido HTTP POST manualmente (HttpURLConnection + Multipart Upload)
     */
    private fun uploadMultipart(
        urlStr: String,
        fatura: Fatura,
        issueDateStr: String,
        warrantyDateStr: String,
        photoFile: File,
        apiToken: String
    ): Result<Unit> {
        var conn: HttpURLConnection? = null
        // A random boundary per request makes it unlikely to appear inside the photo bytes or the
        // field values.
        val boundary = "Boundary-${UUID.randomUUID()}"
        val LINE_FEED = "\r\n"

        return try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.useCaches = false
            conn.doOutput = true
            conn.doInput = true
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            conn.setRequestProperty("User-Agent", "Android Client")
            conn.setRequestProperty("X-API-Token", apiToken) // Autenticação Express

            val os = conn.outputStream
            // Autoflush only fires on println, printf and format, not on append, which is why
            // every section flushes by hand.
            val writer = PrintWriter(OutputStreamWriter(os, "UTF-8"), true)

            // 1. Adicionar Campos de Texto do Formulário
            writer.addFormField(boundary, "store_name", fatura.nomeLoja, LINE_FEED)
            writer.addFormField(boundary, "invoice_number", fatura.numeroFatura ?: "", LINE_FEED)
            writer.addFormField(boundary, "issue_date", issueDateStr, LINE_FEED)
            // Unlike invoice_number, an absent warranty date omits the field rather than sending
            // it empty.
            if (warrantyDateStr.isNotEmpty()) {
                writer.addFormField(boundary, "warranty_end_date", warrantyDateStr, LINE_FEED)
            }

            // 2. Adicionar Ficheiro Binário Fotografia (Multipart part do ficheiro)
            val fileName = photoFile.name
            writer.append("--$boundary").append(LINE_FEED)
            writer.append("Content-Disposition: form-data; name=\"photo\"; filename=\"$fileName\"")
                .append(LINE_FEED)
            writer.append("Content-Type: image/jpeg").append(LINE_FEED)
            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED)
            writer.append(LINE_FEED)
            // Flush the buffered part headers before writing raw bytes to os directly; otherwise
            // the text still held in the writer would reach the stream after the photo bytes.
            writer.flush()

            // Copiar os bytes da foto para o stream de saída
            FileInputStream(photoFile).use { inputStream ->
                val buffer = ByteArray(4096)
                var bytesRead = inputStream.read(buffer)
                while (bytesRead != -1) {
                    os.write(buffer, 0, bytesRead)
                    bytesRead = inputStream.read(buffer)
                }
                os.flush()
            }

            // The CRLF after the file bytes must come before the closing delimiter, or the
            // delimiter is read as part of the file.
            writer.append(LINE_FEED)
            writer.flush()

            // 3. Finalizar Boundary Multi-part
            writer.append("--$boundary--").append(LINE_FEED)
            // Closing the writer also closes the connection's output stream, ending the body
            // before the status is read.
            writer.close()

            // 4. Validar Status Code de Resposta do Express
            val status = conn.responseCode
            // Only 200 and 201 count as success; any other status, including other 2xx codes,
            // fails the invoice.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                conn.inputStream.bufferedReader().use { it.readText() }
                Result.success(Unit)
            } else {
                // errorStream can be null, in which case the message reads "HTTP <code>: null".
                val err = conn.errorStream?.bufferedReader()?.use { it.readText() }
                Result.failure(Exception("HTTP $status: $err"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            conn?.disconnect()
        }
    }

    private fun PrintWriter.addFormField(boundary: String, name: String, value: String, lineFeed: String) {
        this.append("--$boundary").append(lineFeed)
        this.append("Content-Disposition: form-data; name=\"$name\"").append(lineFeed)
        this.append("Content-Type: text/plain; charset=UTF-8").append(lineFeed)
        this.append(lineFeed)
        this.append(value).append(lineFeed)
        this.flush()
    }
}
