/*
 * Shows an editable form for one stored invoice. The screen asks the view model to load the
 * invoice by id and copies the loaded record's fields into local Compose state. The user edits the
 * store, purchase date, invoice number and warranty end date, and the Save button sends these
 * values back through updateFatura. The photo path comes from the loaded record and cannot be
 * edited here; it is only decoded for preview. Three boolean flags open the new-store dialog and
 * the two date-picker dialogs, which write their results into the same local state the form reads.
 */
package com.example.guardiaodefaturasapp.ui.edit_fatura

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.CircularProgressIndicator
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditFaturaScreen(
    faturaId: Int,
    onSaveSuccess: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The factory's initializer runs only when no view model of this type exists yet for the
    // current owner. The database lookup and repository creation therefore happen once, not on
    // every recomposition.
    val viewModel: EditFaturaViewModel = viewModel(factory = viewModelFactory {
        initializer {
            val db = AppDatabase.getDatabase(context)
            EditFaturaViewModel(
                DefaultDataRepository(db)
            )
        }
    })

    // --- Estados ---
    val fatura by viewModel.fatura.collectAsStateWithLifecycle()
    val lojas by viewModel.lojas.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    
    // These defaults (empty store, current time, no warranty, empty path) are never shown on
    // screen. The form stays hidden until fatura is non-null, and by then the effect below
    // overwrites these values.
    var selectedLojaNome by remember { mutableStateOf("") }
    var selectedDateMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var invoiceNumber by remember { mutableStateOf("") }
    var warrantyDateMillis by remember { mutableStateOf<Long?>(null) }
    var photoPath by remember { mutableStateOf("") }
    
    var isDropdownExpanded by remember { mutableStateOf(false) }
    var showNewStoreDialog by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showWarrantyPicker by remember { mutableStateOf(false) }
    var quickStoreName by remember { mutableStateOf("") }

    // --- Lógica ---
    LaunchedEffect(faturaId) { viewModel.loadFatura(faturaId) }

    // This effect runs again every time fatura emits a new value. Each run replaces the user's
    // unsaved edits in these fields with the stored record's values.
    LaunchedEffect(fatura) {
        fatura?.let {
            selectedLojaNome = it.nomeLoja
            selectedDateMillis = it.data
            // A missing invoice number becomes empty text for the field. The Save button turns
            // blank text back into null, so a record without a number keeps none.
            invoiceNumber = it.numeroFatura ?: ""
            warrantyDateMillis = it.dataFimGarantia
            photoPath = it.caminhoFoto
        }
    }

    // Keyed on the flow object, so collection starts once and lasts for the whole screen. Only a
    // true emission counts as success; a failed save (false) stays on the screen.
    LaunchedEffect(viewModel.saveStatus) {
        viewModel.saveStatus.collect(SaveSuccessCollector(onSaveSuccess))
    }

    // Com o path da foto, carrega o Bitmap
    val bitmap = remember(photoPath) { // Carrega apenas quando o caminho da foto muda
        // An empty or wrong path fails the exists() check and gives null. A file that
        // BitmapFactory cannot decode also gives null. Any exception gives null too, so every
        // failure leads to the "Imagem não encontrada" placeholder.
        try {
            val imgFile = File(photoPath)
            if (imgFile.exists()) BitmapFactory.decodeFile(imgFile.absolutePath) else null
        } catch (_: Exception) { null }
    }

    // --- UI ---
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Editar Fatura") },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.Default.ArrowBack, "Voltar") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            )
        }
    ) { innerPadding ->
        if (fatura == null) {
            // A loading spinner is shown until the view model's flow emits a record.
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        } else {
            Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp).verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth().height(280.dp).padding(bottom = 20.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // Crop scales the image to fill the fixed 280dp card and trims the edges that
                    // do not fit.
                    if (bitmap != null) Image(bitmap = bitmap.asImageBitmap(), contentDescription = "Fatura", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    else Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Imagem não encontrada", color = MaterialTheme.colorScheme.error) }
                }

                // Seletor de loja
                ExposedDropdownMenuBox(expanded = isDropdownExpanded, onExpandedChange = { isDropdownExpanded = it }, modifier = Modifier.fillMaxWidth()) {
                    // The field is read-only, so the user can change the store only through the
                    // menu. menuAnchor ties the menu's position to this field.
                    OutlinedTextField(value = selectedLojaNome, onValueChange = {}, readOnly = true, label = { Text("Loja") }, leadingIcon = { Icon(Icons.Default.ShoppingCart, null) }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(isDropdownExpanded) }, modifier = Modifier.menuAnchor().fillMaxWidth(), colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors())
                    ExposedDropdownMenu(expanded = isDropdownExpanded, onDismissRequest = { isDropdownExpanded = false }) {
                        // Only the store's name is kept in state and passed to updateFatura. No
                        // other store identifier is kept.
                        lojas.forEach { loja -> DropdownMenuItem(text = { Text(loja.nome) }, onClick = { selectedLojaNome = loja.nome; isDropdownExpanded = false }) }
                        HorizontalDivider()
                        // Closes the menu before opening the dialog, so the menu and the dialog
                        // are never shown together.
                        DropdownMenuItem(text = { Text("➕ Adicionar Nova Loja") }, onClick = { isDropdownExpanded = false; showNewStoreDialog = true })
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Seletor de data da compra
                val selectedDateText = remember(selectedDateMillis) { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(selectedDateMillis)) }
                OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(16.dp)) {
                    Icon(Icons.Default.DateRange, null); Spacer(Modifier.width(12.dp)); Text("Data da Fatura: $selectedDateText")
                }

                Spacer(Modifier.height(16.dp))

                // Edição do número da fatura
                OutlinedTextField(value = invoiceNumber, onValueChange = { invoiceNumber = it }, label = { Text("Número da Fatura (NF)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)

                Spacer(Modifier.height(16.dp))

                // Seletor de data final de garantia
                val warrantyText = remember(warrantyDateMillis) {
                    warrantyDateMillis?.let {
                        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it))
                    } ?: "Não definida"
                }
                OutlinedButton(onClick = { showWarrantyPicker = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(16.dp)) {
                    Icon(Icons.Default.DateRange, null); Spacer(Modifier.width(12.dp)); Text("Garantia até: $warrantyText")
                }

                Spacer(Modifier.height(32.dp))

                // Only the store is required. The invoice number and the warranty date may be
                // empty, so they do not affect whether Save is enabled.
                val canSave = selectedLojaNome.isNotBlank()
                // Sends the current local values, not the loaded record. For example, an invoice
                // number of "   " is sent as null. The screen leaves only when saveStatus emits a
                // success.
                Button(onClick = { viewModel.updateFatura(faturaId, selectedLojaNome, selectedDateMillis, photoPath, invoiceNumber.ifBlank { null }, warrantyDateMillis) }, modifier = Modifier.fillMaxWidth().height(56.dp), enabled = canSave) { Text("Salvar Alterações") }
            }
        }
    }

    // --- Diálogos ---
    if (showNewStoreDialog) {
        // A blank name makes "Adicionar" do nothing and keeps the dialog open. A valid name is
        // selected right away, without waiting for lojas to list it. The input is then cleared, so
        // the next time the dialog opens it starts empty.
        AlertDialog(onDismissRequest = { showNewStoreDialog = false }, confirmButton = { TextButton(onClick = { if (quickStoreName.isNotBlank()) { viewModel.quickAddStore(quickStoreName); selectedLojaNome = quickStoreName; quickStoreName = ""; showNewStoreDialog = false } }) { Text("Adicionar") } }, dismissButton = { TextButton(onClick = { showNewStoreDialog = false }) { Text("Cancelar") } }, title = { Text("Nova Loja") }, text = { OutlinedTextField(value = quickStoreName, onValueChange = { quickStoreName = it }, label = { Text("Nome da Loja") }, modifier = Modifier.fillMaxWidth(), singleLine = true) })
    }

    if (showDatePicker) {
        // The picker state is created inside this if-block, so it is thrown away when the dialog
        // closes. Each time the dialog opens, it starts again from the current purchase date,
        // converted with localDateToPicker.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = localDateToPicker(selectedDateMillis))
        // If the picker has no selection when OK is pressed, the previous purchase date stays.
        // Otherwise the chosen value passes through pickerDateToLocal before it is stored.
        DatePickerDialog(onDismissRequest = { showDatePicker = false }, confirmButton = { TextButton(onClick = { datePickerState.selectedDateMillis?.let { selectedDateMillis = pickerDateToLocal(it) }; showDatePicker = false }) { Text("OK") } }, dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("Cancelar") } }) { DatePicker(state = datePickerState) }
    }

    if (showWarrantyPicker) {
        // When no warranty date is set, the picker starts at the current time instead.
        val warrantyDatePickerState = rememberDatePickerState(initialSelectedDateMillis = localDateToPicker(warrantyDateMillis ?: System.currentTimeMillis()))
        // "Limpar" clears the warranty date to null, which the button text shows as "Não
        // definida". Closing the dialog any other way (for example, tapping outside it) keeps the
        // existing warranty value.
        DatePickerDialog(onDismissRequest = { showWarrantyPicker = false }, confirmButton = { TextButton(onClick = { warrantyDatePickerState.selectedDateMillis?.let { warrantyDateMillis = pickerDateToLocal(it) }; showWarrantyPicker = false }) { Text("OK") } }, dismissButton = { TextButton(onClick = { warrantyDateMillis = null; showWarrantyPicker = false }) { Text("Limpar") } }) { DatePicker(state = warrantyDatePickerState) }
    }
}
