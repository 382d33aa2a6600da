package com.app.bebinim.utils

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Keeps the sign-in token that the server issued; null while signed out. */
class TokenManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun getToken(): Flow<String?> = flow { emit(prefs.getString(KEY_TOKEN, null)) }

    fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
