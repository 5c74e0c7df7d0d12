/*
 * Lets the user photograph an invoice with the device's own camera app, then hands the file path
 * to the next screen. A button press creates an empty JPEG under filesDir/faturas, saves its path
 * in state and launches TakePicture with a content Uri for that file. The result callback forwards
 * the path only when the capture succeeded. The path must be set before the launch, because the
 * callback reads it back from saved state and not from the result.
 */
package com.example.guardiaodefaturasapp.ui.camera

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File

/**
 * Tela de captura: a app de câmera do dispositivo tira a foto da fatura para um ficheiro da app.
 *
 * @param onNavigateToAddFatura Recebe o caminho absoluto da foto tirada.
 * @param onBack Callback de navegação de retorno.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraScreen(
    onNavigateToAddFatura: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context supplies both the app's files directory and the package name that builds the
    // provider authority.
    val context = LocalContext.current
    // Saveable, so the path outlives the camera app taking the foreground.
    var photoPath by rememberSaveable { mutableStateOf<String?>(null) }
    // A cancelled capture returns false and the screen stays as it is.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        photoPath?.takeIf { success }?.let(onNavigateToAddFatura)
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Capturar Fatura") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Voltar") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The screen has no preview of its own; the capture happens entirely in the external
            // camera app.
            Text("Fotografe a fatura com a câmera do dispositivo.")
            Spacer(Modifier.height(24.dp))
            // Each press makes a new, uniquely named FATURA_*.jpg, and mkdirs does nothing when
            // the folder already exists. getUriForFile throws if no FileProvider is registered
            // under that authority, or if its paths do not cover this folder.
            Button(onClick = {
                // The camera app writes through a content Uri, as it can't reach the app's files.
                val dir = File(context.filesDir, "faturas").apply { mkdirs() }
                val file = File.createTempFile("FATURA_", ".jpg", dir)
                photoPath = file.absolutePath
                takePicture.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
            }) {
                Text("Tirar Foto")
            }
        }
    }
}
