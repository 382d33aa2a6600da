package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

/** The server's envelope: status is "success" or "error"; data is null on error. */
data class ApiResponse<T>(
    @SerializedName("status")  val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("data")    val data: T?
)
