/*
 * Shows the stored invoices as cards and routes to the store list, the camera and the edit screen
 * through onRequestNav. The list and any sync outcome come from MainViewModel as lifecycle-aware
 * state, and deleting, syncing and clearing the outcome are calls back into it. Two dialogs can
 * sit over the scaffold: one asks for an API token before a sync, and the other shows the sync
 * result until it is dismissed.
 */
package com.example.guardiaodefaturasapp.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation3.runtime.NavKey
import com.example.guardiaodefaturasapp.Camera
import com.example.guardiaodefaturasapp.EditFatura
import com.example.guardiaodefaturasapp.Lojas
import com.example.guardiaodefaturasapp.data.DefaultDataRepository
import com.example.guardiaodefaturasapp.data.database.AppDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tela principal: lista as faturas guardadas e leva às lojas, à câmera e à edição.
 *
 * @param onRequestNav Recebe a chave do destino pedido.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onRequestNav: (NavKey) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // viewModel() returns the same instance for this screen's owner across recompositions, so the
    // initializer and its repository are built only the first time.
    val viewModel: MainViewModel = viewModel(factory = viewModelFactory {
        initializer {
            MainViewModel(DefaultDataRepository(AppDatabase.getDatabase(context)))
        }
    })

    // Collection pauses while the screen is below STARTED. With the ViewModel's five-second
    // WhileSubscribed window, the database query stops soon after that.
    val faturas by viewModel.faturas.collectAsStateWithLifecycle()
    val syncMessage by viewModel.syncMessage.collectAsStateWithLifecycle()
    // Plain remember loses the dialog flag and the typed token on a configuration change. While
    // the screen lives, the token stays filled in between openings of the dialog.
    var showSyncDialog by remember { mutableStateOf(false) }
    var apiToken by remember { mutableStateOf("") }
    // Dates show as day/month/year in the device's time zone, and one formatter is reused across
    // recompositions.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Guardião de Faturas") },
                actions = {
                    IconButton(onClick = { showSyncDialog = true }) { Icon(Icons.Default.Refresh, "Sincronizar") }
                    IconButton(onClick = { onRequestNav(Lojas) }) { Icon(Icons.Default.ShoppingCart, "Lojas") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { onRequestNav(Camera) }) { Icon(Icons.Default.Add, "Nova fatura") }
        }
    ) { innerPadding ->
        if (faturas.isEmpty()) {
            // The empty message also appears briefly at start, because the StateFlow begins as an
            // empty list before the first query result.
            Box(Modifier.fillMaxSize().padding(innerPadding), Alignment.Center) { Text("Nenhuma fatura guardada.") }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id lets cards keep their identity when the list reorders. LazyColumn
                // requires these keys to be unique.
                items(faturas, key = { it.id }) { fatura ->
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { onRequestNav(EditFatura(fatura.id)) },
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(fatura.nomeLoja, style = MaterialTheme.typography.titleMedium)
                                Text("Data: ${dateFormat.format(Date(fatura.data))}")
                                // Optional fields add a line only when they are present, so a card
                                // with neither field shows just the store and the date.
                                fatura.numeroFatura?.let { Text("Nº: $it") }
                                fatura.dataFimGarantia?.let { Text("Garantia até: ${dateFormat.format(Date(it))}") }
                            }
                            // Deletion happens at once, with no confirmation. The card leaves when
                            // the flow emits the shorter list.
                            IconButton(onClick = { viewModel.deleteFatura(fatura) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Excluir fatura")
                            }
                        }
                    }
                }
            }
        }
    }

    if (showSyncDialog) {
        // Confirm does nothing while the token is blank, and the dialog stays open.
        AlertDialog(
            onDismissRequest = { showSyncDialog = false },
            confirmButton = { TextButton(onClick = { if (apiToken.isNotBlank()) { viewModel.syncInvoices(apiToken); showSyncDialog = false } }) { Text("Sincronizar") } },
            dismissButton = { TextButton(onClick = { showSyncDialog = false }) { Text("Cancelar") } },
            title = { Text("Sincronizar Faturas") },
            text = { OutlinedTextField(value = apiToken, onValueChange = { apiToken = it }, label = { Text("Token da API") }, modifier = Modifier.fillMaxWidth(), singleLine = true) }
        )
    }

    // A non-null message opens the result dialog. Both OK and dismissing set it back to null,
    // which removes the dialog.
    syncMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::clearSyncMessage,
            confirmButton = { TextButton(onClick = viewModel::clearSyncMessage) { Text("OK") } },
            title = { Text("Sincronização") },
            text = { Text(message) }
        )
    }
}
