/*
 * Robolectric test that plays both the host and the scanner screen. It starts the host activity,
 * then builds the scanner activity from the intent the host asked to start. It pumps that activity
 * until it finishes or 15 seconds pass, feeds its result back to the host, then runs the plugin
 * path on the same image.
 */
package io.gallero.example

import android.Manifest
import android.content.Intent
import android.os.Looper

import androidx.compose.runtime.snapshots.Snapshot

import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity

import java.io.File
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the example with Robolectric as the Android host:
 * mvn test -Dtest=ExampleRun -Dexample.image=PATH_TO_AN_IMAGE_WITH_A_BARCODE
 * Robolectric starts no second activity by itself: this hands the scanner screen the intent the
 * example activity started it with, and hands its result back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleRun {

    @Test
    fun run() {
        // The image path must come as a system property; without it, error throws and the test
        // fails.
        val image = File(System.getProperty("example.image") ?: error("Name the image: -Dexample.image=PATH")).absolutePath
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(ExampleActivity::class.java, Intent(app, ExampleActivity::class.java).putExtra(ExampleActivity.EXTRA_IMAGE_PATH, image)).setup()
        // The intent the host's launcher passed to startActivityForResult, which the shadow
        // records instead of starting it.
        val started = shadowOf(host.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(BarcodeScannerActivity::class.java, started.intent).setup()
        val end = System.currentTimeMillis() + 15000
        // Each round flushes Compose snapshot changes, runs the main-looper tasks due in the next
        // 20 ms of Robolectric's clock, then sleeps 20 ms of real time.
        while (!screen.get().isFinishing && System.currentTimeMillis() < end) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        if (!screen.get().isFinishing) {
            println("No barcode was read in 15 s: closing the scanner")
            screen.get().onBackPressedDispatcher.onBackPressed()
            repeat(10) { Snapshot.sendApplyNotifications(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        }
        // Hands the screen's result code and intent to the host, which routes them to the callback
        // registered in ExampleActivity.
        shadowOf(host.get()).receiveResult(started.intent, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        screen.pause().stop().destroy()

        ExamplePlugin.run(app, image)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
