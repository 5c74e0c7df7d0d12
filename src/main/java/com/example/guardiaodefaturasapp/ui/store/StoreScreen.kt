/*
 * Lets the user add and remove stores. A text field and button at the top feed
 * StoreScreenViewModel.addStore. Below them, the screen renders whichever StoreUiState the
 * ViewModel publishes: a spinner, an error text or the list of stores. Each store row has a delete
 * button that calls deleteStore at once. The screen itself holds only the draft name, and the list
 * arrives only through uiState.
 */
package com.example.guardiaodefaturasapp.ui.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import com.example.guardiaodefaturasapp.data.DefaultDataRepository
import com.example.guardiaodefaturasapp.data.database.AppDatabase

/**
 * Tela de gestão das lojas: lista, adiciona e remove.
 *
 * @param onRequestNav Callback de navegação de retorno.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreScreen(
    onRequestNav: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Used only to open the database for the ViewModel's repository.
    val context = LocalContext.current
    // The initializer runs only when no StoreScreenViewModel exists yet for this owner, so the
    // repository is built once.
    val viewModel: StoreScreenViewModel = viewModel(factory = viewModelFactory {
        initializer {
            StoreScreenViewModel(DefaultDataRepository(AppDatabase.getDatabase(context)))
        }
    })

    // Collected only while the screen is at least STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Plain remember, so a half-typed name is lost on a configuration change.
    var newStoreName by remember { mutableStateOf("") }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Lojas") },
                navigationIcon = { IconButton(onClick = onRequestNav) { Icon(Icons.Default.ArrowBack, "Voltar") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp)) {
            // The input row stays above every state, so stores can be added while loading or after
            // an error.
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newStoreName,
                    onValueChange = { newStoreName = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Nome da loja") },
                    singleLine = true
                )
                Spacer(Modifier.width(8.dp))
                // The ViewModel ignores a blank name, so the field is cleared only when it is not.
                Button(onClick = { viewModel.addStore(newStoreName); if (newStoreName.isNotBlank()) newStoreName = "" }) {
                    Text("Adicionar")
                }
            }

            // Branching on a val copy lets Error and Success be smart-cast. An error without a
            // message shows "Erro: null".
            when (val state = uiState) {
                // The spinner's Box fills the rest of the column below the input row.
                StoreUiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                is StoreUiState.Error -> Text("Erro: ${state.throwable.message}", color = MaterialTheme.colorScheme.error)
                is StoreUiState.Success -> LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // An empty Success list draws nothing below the input row. The keys must be
                    // unique ids for LazyColumn.
                    items(state.stores, key = { it.id }) { loja ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(loja.nome, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                            // Removal is immediate, with no confirmation. The row stays until
                            // uiState carries a list without it.
                            IconButton(onClick = { viewModel.deleteStore(loja) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Remover ${loja.nome}")
                            }
                        }
                        // A divider follows every row, the last one included.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
