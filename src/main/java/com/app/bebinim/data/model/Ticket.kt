/*
 * Gson models for support tickets: departments, the short list form, the full detail with replies,
 * pagination and the request bodies. Timestamps stay as the strings the server sends. A list page
 * arrives as a TicketsResponse that pairs tickets with their page numbers.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class Department(
    @SerializedName("id")   val id: String,
    @SerializedName("name") val name: String
)

/**
 * The short form used in lists and returned by creation. status and department are plain strings
 * here, not objects.
 */
data class Ticket(
    @SerializedName("id")         val id: String,
    @SerializedName("title")      val title: String,
    @SerializedName("status")     val status: String,
    @SerializedName("department") val department: String,
    @SerializedName("createdAt")  val createdAt: String
)

data class TicketReply(
    @SerializedName("author")    val author: String,
    @SerializedName("body")      val body: String,
    @SerializedName("createdAt") val createdAt: String
)

/** open is false once the ticket is closed; replies come oldest first. */
data class TicketDetail(
    @SerializedName("id")         val id: String,
    @SerializedName("title")      val title: String,
    @SerializedName("body")       val body: String,
    @SerializedName("status")     val status: String,
    @SerializedName("department") val department: String,
    @SerializedName("open")       val open: Boolean,
    @SerializedName("replies")    val replies: List<TicketReply>
)

/**
 * page is the page returned and pages is the total. Another page exists while page is below pages,
 * for example page 2 of 3.
 */
data class Pagination(
    @SerializedName("page")  val page: Int,
    @SerializedName("pages") val pages: Int
)

data class TicketsResponse(
    @SerializedName("tickets")    val tickets: List<Ticket>,
    @SerializedName("pagination") val pagination: Pagination
)

/**
 * departmentId may be null. Gson skips null fields by default, so the key is then left out of the
 * body.
 */
data class CreateTicketRequest(
    @SerializedName("title")        val title: String,
    @SerializedName("body")         val body: String,
    @SerializedName("departmentId") val departmentId: String?
)

data class ReplyRequest(@SerializedName("body") val body: String)
