/*
 * Collects the details of a photographed invoice and hands them to AddFaturaViewModel for saving.
 * The ViewModel supplies the store list as a flow and reports the save result through saveStatus,
 * which this screen watches to call onSaveSuccess. Every field lives in local Compose state until
 * the save button passes them all to saveFatura at once. Three dialogs (new store, purchase date,
 * warranty date) are switched on and off by boolean flags, and each writes its result back into
 * that shared form state.
 */
package com.example.guardiaodefaturasapp.ui.add_fatura

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.guardiaodefaturasapp.data.DefaultDataRepository
import com.example.guardiaodefaturasapp.data.database.AppDatabase
import com.example.guardiaodefaturasapp.ui.localDateToPicker
import com.example.guardiaodefaturasapp.ui.pickerDateToLocal
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tela de formulário para salvar os dados da nota fiscal digitalizada.
 *
 * Permite a seleção da loja de origem, definição da data de compra,
 * captura do número do cupom e configuração opcional do prazo de garantia via DatePicker.
 *
 * @param photoPath Caminho do arquivo de imagem da fatura.
 * @param onSaveSuccess Callback acionado após a persistência bem-sucedida.
 * @param onBackClick Callback de navegação de retorno.
 * @param modifier Ajustador de layout opcional para a árvore do Compose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFaturaScreen(
    photoPath: String,
    onSaveSuccess: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The initializer runs only when no AddFaturaViewModel exists yet in the current ViewModel
    // store, so the repository and database handle are built once for that scope, not on every
    // recomposition.
    val viewModel: AddFaturaViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                AddFaturaViewModel(DefaultDataRepository(AppDatabase.getDatabase(context)))
            }
        }
    )

    // Lifecycle-aware collection stops reading the flow while the screen is below the started
    // state; the dropdown is rebuilt whenever a new list arrives.
    val lojas by viewModel.lojas.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // The store is tracked by its name alone, and the name is what saveFatura receives; an empty
    // string means no store is chosen and keeps the save button disabled.
    var selectedLojaNome by remember { mutableStateOf("") }
    // The purchase date starts at the current moment, so saving without opening the picker records
    // today.
    var selectedDateMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var invoiceNumber by remember { mutableStateOf("") }
    // Null means no warranty end date; the warranty button then reads "Não definida" and
    // saveFatura receives null.
    var warrantyDateMillis by remember { mutableStateOf<Long?>(null) }
    var isDropdownExpanded by remember { mutableStateOf(false) }
    var showNewStoreDialog by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showWarrantyPicker by remember { mutableStateOf(false) }
    // Holds what is typed in the new-store dialog; it is cleared only after a successful add, so
    // cancelling and reopening shows the earlier text again.
    var quickStoreName by remember { mutableStateOf("") }

    // The effect is keyed on the saveStatus object, so collection starts once and restarts only if
    // the ViewModel exposes a different flow; false emissions are ignored and only true triggers
    // navigation.
    LaunchedEffect(viewModel.saveStatus) {
        viewModel.saveStatus.collect { success -> if (success) onSaveSuccess() }
    }

    // Decoding runs again only when photoPath changes. The result is null when the file does not
    // exist, when decodeFile cannot decode it, or when an exception is thrown, and a null bitmap
    // both shows the error text and disables saving.
    val bitmap = remember(photoPath) {
        try {
            val file = File(photoPath)
            if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        } catch (e: Exception) { null }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Detalhes da Fatura") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Retornar à tela de captura"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 20 dp bottom padding comes after the 280 dp height, so it sits inside that
            // height and leaves 260 dp for the visible card.
            Card(
                modifier = Modifier.fillMaxWidth().height(280.dp).padding(bottom = 20.dp),
                shape = RoundedCornerShape(12.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                if (bitmap != null) {
                    // Crop scales the photo to cover the whole card and cuts off whatever
                    // overflows, instead of letting it letterbox.
                    Image(bitmap = bitmap.asImageBitmap(), contentDescription = "Fatura capturada", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(text = "Erro ao carregar a imagem.", color = MaterialTheme.colorScheme.error)
                    }
                }
            }

            // The text field is read-only, so the store can only be set by picking a menu item or
            // by the new-store dialog.
            ExposedDropdownMenuBox(
                expanded = isDropdownExpanded,
                onExpandedChange = { isDropdownExpanded = it },
                modifier = Modifier.fillMaxWidth()
            ) {
                OutlinedTextField(
                    value = selectedLojaNome,
                    onValueChange = {},
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    readOnly = true,
                    label = { Text("Loja") },
                    placeholder = { Text("Selecione a loja") },
                    leadingIcon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isDropdownExpanded) },
                    colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()
                )
                // Items come in the order the lojas list gives them; with an empty list the menu
                // holds only the divider and the add-store entry.
                ExposedDropdownMenu(expanded = isDropdownExpanded, onDismissRequest = { isDropdownExpanded = false }) {
                    lojas.forEach { loja ->
                        DropdownMenuItem(
                            text = { Text(text = loja.nome) },
                            onClick = {
                                selectedLojaNome = loja.nome
                                isDropdownExpanded = false
                            }
                        )
                    }
                    HorizontalDivider()
                    // Closes the menu before opening the dialog so the two never show together.
                    DropdownMenuItem(
                        text = { Text("Adicionar nova loja") },
                        onClick = {
                            isDropdownExpanded = false
                            showNewStoreDialog = true
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Botão seletor de data de emissão da fatura
            val dateText = remember(selectedDateMillis) {
                // Formatting uses the device's default locale and time zone, and the remember key
                // means the formatter is rebuilt only when the date changes.
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(selectedDateMillis))
            }
            OutlinedButton(
                onClick = { showDatePicker = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(16.dp)
            ) {
                Icon(Icons.Default.DateRange, contentDescription = null)
                Spacer(modifier = Modifier.width(12.dp))
                Text("Data da Fatura: $dateText", style = MaterialTheme.typography.bodyLarge)
            }

            Spacer(modifier = Modifier.height(16.dp))

            OutlinedTextField(
                value = invoiceNumber,
                onValueChange = { invoiceNumber = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Número da Fatura (opcional)") },
                placeholder = { Text("Ex: 12345") },
                singleLine = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Botão seletor da data de término da garantia
            val warrantyText = remember(warrantyDateMillis) {
                // With no warranty set, the placeholder text is shown instead of a formatted date.
                warrantyDateMillis?.let {
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it))
                } ?: "Não definida"
            }
            OutlinedButton(
                onClick = { showWarrantyPicker = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(16.dp)
            ) {
                Icon(Icons.Default.DateRange, contentDescription = null)
                Spacer(modifier = Modifier.width(12.dp))
                Text("Término da Garantia: $warrantyText", style = MaterialTheme.typography.bodyLarge)
            }

            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.height(24.dp))

            // Blank or whitespace-only invoice numbers are sent as null rather than as an empty
            // string.
            Button(
                onClick = {
                    viewModel.saveFatura(
                        lojaNome = selectedLojaNome,
                        purchaseDateInMillis = selectedDateMillis,
                        photoPath = photoPath,
                        invoiceNumber = invoiceNumber.takeIf { it.isNotBlank() },
                        warrantyEndDateInMillis = warrantyDateMillis
                    )
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = selectedLojaNome.isNotBlank() && bitmap != null
            ) {
                // The button stays disabled until a store name is set and the photo has decoded,
                // so saveFatura is never called without both.
                Text("Salvar Fatura")
            }
        }
    }

    // The dialog is drawn outside the Scaffold so it overlays the whole screen whenever the flag
    // is set.
    if (showNewStoreDialog) {
        AlertDialog(
            onDismissRequest = { showNewStoreDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (quickStoreName.isNotBlank()) {
                            // Adding the store and selecting it happen together. The field shows
                            // selectedLojaNome directly, so the new name appears at once, even
                            // before the refreshed store list reaches the dropdown.
                            viewModel.quickAddStore(quickStoreName)
                            selectedLojaNome = quickStoreName
                            quickStoreName = ""
                            // A blank name falls through this block, leaving the dialog open with
                            // nothing added.
                            showNewStoreDialog = false
                        }
                    }
                ) {
                    Text("Adicionar")
                }
            },
            dismissButton = {
                TextButton(onClick = { showNewStoreDialog = false }) {
                    Text("Cancelar")
                }
            },
            title = { Text("Nova Loja") },
            text = {
                OutlinedTextField(
                    value = quickStoreName,
                    onValueChange = { quickStoreName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nome da loja") },
                    singleLine = true
                )
            }
        )
    }

    // The picker state is remembered inside the conditional, so it is discarded when the dialog
    // closes and rebuilt from the current selectedDateMillis each time it reopens.
    if (showDatePicker) {
        // The stored date goes through localDateToPicker before reaching the picker and comes back
        // through pickerDateToLocal on confirm. The two calls must stay paired so a confirmed date
        // shows up on the button as the same day.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = localDateToPicker(selectedDateMillis))
        // Dismissing by tapping outside or pressing Cancel leaves selectedDateMillis untouched.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { selectedDateMillis = pickerDateToLocal(it) }
                        showDatePicker = false
                    }
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text("Cancelar")
                }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    if (showWarrantyPicker) {
        // When no warranty date exists yet, the picker opens on the current day rather than on an
        // empty selection.
        val warrantyDatePickerState = rememberDatePickerState(
            initialSelectedDateMillis = localDateToPicker(warrantyDateMillis ?: System.currentTimeMillis())
        )
        DatePickerDialog(
            onDismissRequest = { showWarrantyPicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        warrantyDatePickerState.selectedDateMillis?.let { warrantyDateMillis = pickerDateToLocal(it) }
                        showWarrantyPicker = false
                    }
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                // Remove a data de garantia definida
                TextButton(
                    onClick = {
                        warrantyDateMillis = null
                        showWarrantyPicker = false
                    }
                ) {
                    Text("Sem Garantia")
                }
            }
        ) {
            // The picker state is recreated each time the dialog reopens, for the same reason as
            // the purchase-date picker.
            DatePicker(state = warrantyDatePickerState)
        }
    }
}
