package com.app.bebinim.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The server's address. It is a setting: the system property app.baseUrl, or this value
     * set before the services are asked for; runs and tests point it at the stand-in backend.
     */
    var baseUrl: String = System.getProperty("app.baseUrl") ?: "http://localhost:8080/"

    val okHttpClient = OkHttpClient()

    /** The Retrofit for the current address, built again only when the address changes. */
    private var retrofit: Retrofit? = null

    @Synchronized
    private fun retrofit(): Retrofit = retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
        ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }

    val apiService: BebinimApiService get() = retrofit().create(BebinimApiService::class.java)

    val archiveApiService: ArchiveApiService get() = retrofit().create(ArchiveApiService::class.java)
}
