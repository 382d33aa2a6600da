package com.app.bebinim

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.stub.StandInBackend
import com.app.bebinim.utils.TokenManager
import org.junit.rules.ExternalResource

/** Starts the stand-in backend for one test and points the app at it. */
class StandInRule : ExternalResource() {
    lateinit var backend: StandInBackend

    override fun before() {
        backend = StandInBackend()
        RetrofitClient.baseUrl = backend.start()
    }

    override fun after() = backend.stop()

    /** Signs in as a seeded user, with a token that the stand-in issued. */
    fun signIn(userId: String): String = backend.issueToken(userId).also { TokenManager(ApplicationProvider.getApplicationContext()).saveToken(it) }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
}
