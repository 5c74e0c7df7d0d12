/*
 * Shared helpers for the Robolectric UI tests. database returns the same singleton the app uses,
 * so tests can seed and inspect rows. forgetProcessState, run from every tearDown, clears static
 * state that would otherwise carry one test's database and file roots into the next. waitForText
 * polls the semantics tree until Room's data shows. answerCamera and takePhoto stand in for the
 * device's camera app.
 */
package com.example.guardiaodefaturasapp

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.example.guardiaodefaturasapp.data.database.AppDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** The app's database, as the screens open it. */
fun database(): AppDatabase = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())

/** AppDatabase and FileProvider keep state for the process, which outlives a test's files: forget it. */
fun forgetProcessState() {
    // Both fields are private statics reached by reflection, so a renamed field throws
    // NoSuchFieldException here. Nulling INSTANCE makes the next getDatabase open a new database.
    // Emptying sCache stops FileProvider from reusing paths rooted in an earlier test's files.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Room answers on its own threads: wait until the text shows (or is gone, with present = false). */
fun ComposeTestRule.waitForText(text: String, present: Boolean = true) = waitUntil(5_000) {
    // Substring matching: with present = false this waits until no node contains the text.
    // waitUntil throws if the condition doesn't hold within 5 seconds.
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
}

/** Plays the device's camera app: answers the capture intent that the app launched. */
fun AndroidComposeTestRule<*, MainActivity>.answerCamera(resultCode: Int) {
    val shadow = shadowOf(activity)
    // Takes the latest activity started for a result, which must be the capture intent checked on
    // the next line.
    val started = shadow.nextStartedActivityForResult.intent
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
    if (resultCode == Activity.RESULT_OK) {
        // On success this writes a small 8x8 JPEG to the URI the app passed in EXTRA_OUTPUT, as a
        // camera app would. A cancelled capture writes nothing, and only the result code is
        // delivered.
        val uri = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        activity.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }
    shadow.receiveResult(started, resultCode, null)
}

/** From the main screen: opens the camera screen and has a photo taken. */
fun AndroidComposeTestRule<*, MainActivity>.takePhoto() {
    onNodeWithContentDescription("Nova fatura").performClick()
    onNodeWithText("Tirar Foto").performClick()
    answerCamera(Activity.RESULT_OK)
    // The add form's heading appears only after the result is handled, so later steps start on
    // that form.
    waitForText("Detalhes da Fatura")
}
