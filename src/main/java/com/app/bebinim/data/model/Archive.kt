/*
 * Gson models for the archive endpoints: movies with seasons and episodes, music tracks,
 * categories, artists and the response wrappers. Each wrapper pairs a success flag with a nullable
 * list, so a null list has to be read as empty. ArchiveMoviesResponse adds hasMore for paging.
 */
package com.app.bebinim.data.model

import com.app.bebinim.ui.screens.RadioStation
import com.google.gson.annotations.SerializedName

/** type "0" is a movie, "1" a serial; link holds the seasons, a movie's one season its one file. */
data class ArchiveMovie(
    @SerializedName("id")       val id: String,
    @SerializedName("name")     val name: String,
    @SerializedName("type")     val type: String,
    @SerializedName("category") val category: String,
    @SerializedName("rating")   val rating: Double,
    @SerializedName("link")     val link: List<Season>
)

/**
 * data may be null, so episodes must be null-checked before indexing.
 */
data class Season(
    @SerializedName("title") val title: String,
    @SerializedName("data")  val data: List<Episode>?
)

data class Episode(@SerializedName("url") val url: String)

data class ArchiveMoviesResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("movies")  val movies: List<ArchiveMovie>?,
    @SerializedName("hasMore") val hasMore: Boolean
)

/**
 * releaseDate is kept as the raw JSON string, and no date parsing happens here.
 */
data class Music(
    @SerializedName("id")          val id: String,
    @SerializedName("title")       val title: String,
    @SerializedName("artist")      val artist: String,
    @SerializedName("url")         val url: String,
    @SerializedName("plays")       val plays: Int,
    @SerializedName("releaseDate") val releaseDate: String
)

data class MusicCategory(
    @SerializedName("id")   val id: String,
    @SerializedName("name") val name: String
)

data class Artist(
    @SerializedName("id")   val id: String,
    @SerializedName("name") val name: String
)

/**
 * success and a null list can arrive together; only the list carries tracks.
 */
data class MusicResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("musics")  val musics: List<Music>?
)

data class MusicCategoriesResponse(
    @SerializedName("success")    val success: Boolean,
    @SerializedName("categories") val categories: List<MusicCategory>?
)

data class ArtistsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("artists") val artists: List<Artist>?
)

data class RadioStationsResponse(
    @SerializedName("success")  val success: Boolean,
    @SerializedName("stations") val stations: List<RadioStation>?
)
