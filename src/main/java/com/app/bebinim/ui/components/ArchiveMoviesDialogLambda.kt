/*
 * Renders the inner panel of a dialog for browsing an archive of films and serials. The panel has
 * a header with a close button, a search field, type chips, a category dropdown and a rating
 * toggle, and then one of four bodies. The class keeps no filter state of its own: query, type,
 * category, sort flag, serial view flag, chosen serial and season all live in MutableState objects
 * the caller passes in, so writes made here reach the caller and trigger recomposition of every
 * reader. The body is picked in a fixed order: the season and episode list of the chosen serial,
 * then a loading spinner, then an empty-result message, and otherwise a two-column grid. The grid
 * asks for more items through onLoadMore when its last item scrolls into view. Tapping an entry
 * with at most one episode goes to onMovieSelect, while a richer entry opens the episode list,
 * whose taps go to onSerialEpisodeSelect.
 */
package com.app.bebinim.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.data.model.Episode
import com.app.bebinim.data.model.Season
import com.app.bebinim.ui.theme.iranSansFamily
import com.app.bebinim.viewmodel.SerialContext

/**
 * The plain parameters (isLoading, filteredMovies, hasMore, isLoadingMore, categories) are fixed
 * values captured when the instance is built, so a change in them reaches the screen only when the
 * caller builds a new instance with the new values. The MutableState parameters are read during
 * composition and written by clicks here, so both sides share them. The type, category and sort
 * states are only written here, never passed to a callback, so any refiltering after a change in
 * them depends on the caller reading those states itself.
 */
class ArchiveMoviesDialogLambda(private val onDismiss: () -> Unit, private val isLoading: Boolean, private val filteredMovies: List<ArchiveMovie>, private val hasMore: Boolean, private val isLoadingMore: Boolean, private val onLoadMore: () -> Unit, private val currentSerialContext: SerialContext?, private val onMovieSelect: (ArchiveMovie) -> Unit, private val onSearch: (String) -> Unit, private val searchQuery: MutableState<String>, private val typeFilter: MutableState<String>, private val selectedCategory: MutableState<String>, private val categories: List<String>, private val sortByRating: MutableState<Boolean>, private val serialView: MutableState<Boolean>, private val selectedSerial: MutableState<ArchiveMovie?>, private val onSerialEpisodeSelect: (ArchiveMovie, Int, Int) -> Unit, private val selectedSeason: MutableState<Int>) {
    @Composable
    fun Content() {
        // The panel takes 95% of the width and 93% of the height of the incoming constraints. The
        // shadow is applied before the background, so it is drawn outside the rounded shape. The
        // clip comes last in the chain, so it cuts the children's drawing (such as the header's
        // square background) to the 28 dp rounded corners, while the background and border drawn
        // earlier already use that shape.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.93f)
                .shadow(
                    elevation = 24.dp,
                    shape = RoundedCornerShape(28.dp),
                    ambientColor = AccentPurple.copy(alpha = 0.3f)
                )
                .background(Color(0xFF0A0E14), RoundedCornerShape(28.dp))
                .border(
                    1.dp,
                    Brush.linearGradient(
                        listOf(
                            AccentPurple.copy(alpha = 0.3f),
                            Color.Transparent,
                            AccentBlue.copy(alpha = 0.2f)
                        )
                    ),
                    RoundedCornerShape(28.dp)
                )
                .clip(RoundedCornerShape(28.dp))
        ) {
            // The header is stacked above the filter and body column, and the header keeps its
            // natural height while the column below gets the rest.
            Column(modifier = Modifier.fillMaxSize()) {
                // Header
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF111111))
                ) {
                    // A 1 dp divider pinned to the bottom edge of the header box. It is declared
                    // before the Row, so the Row is drawn on top of it, but the Row's 18 dp
                    // vertical padding keeps its content clear of the line.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0xFF2A2A2A))
                    )
                    // SpaceBetween pushes the icon and title group to one end and the close button
                    // to the other. The start and end sides follow the layout direction, so in a
                    // right-to-left locale the two groups swap sides.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 18.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // A decorative library icon in a 48 dp translucent circle. Its content
                            // description is null, so accessibility services skip it.
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .background(Color.White.copy(alpha = 0.15f), CircleShape)
                                    .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Default.VideoLibrary,
                                    contentDescription = null,
                                    tint = Color.White,
                                    modifier = Modifier.size(26.dp)
                                )
                            }
                            Column {
                                // The title is a fixed escaped literal in iranSansFamily, the font
                                // family every text in this panel uses.
                                Text(
                                    text = "\u0622\u0631\u0634\u06cc\u0648 \u0641\u06cc\u0644\u0645 \u0648 \u0633\u0631\u06cc\u0627\u0644",
                                    color = Color.White,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = iranSansFamily
                                )
                            }
                        }
                        // The close button only calls onDismiss. It does not reset the shared
                        // states, so query, filters and serial selection keep their values unless
                        // the caller clears them.
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .background(Color.White.copy(alpha = 0.15f), CircleShape)
                                .border(1.dp, Color.White.copy(alpha = 0.2f), CircleShape)
                                .clickable { onDismiss() },
                            contentAlignment = Alignment.Center
                        ) {
                            // Unlike the decorative icons, this one has a content description, so
                            // screen readers announce the close action.
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "\u0628\u0633\u062a\u0646",
                                tint = Color.White,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                    }
                }

                // The body column fills what the header leaves and pads everything inside it by 16
                // dp. The filter rows take their natural height, and the chosen body below them
                // fills the remainder.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                ) {
                    // Search field
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(18.dp),
                                ambientColor = AccentPurple.copy(alpha = 0.2f)
                            )
                            .background(
                                Brush.linearGradient(listOf(Color(0xFF1E2330), Color(0xFF161B22))),
                                RoundedCornerShape(18.dp)
                            )
                            .border(
                                1.dp,
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.1f), Color.Transparent)
                                ),
                                RoundedCornerShape(18.dp)
                            )
                    ) {
                        // Each keystroke writes the new text into searchQuery and then calls
                        // onSearch with the same string, so the caller receives one search request
                        // per edit. The keyboard's search action calls onSearch again with the
                        // current value, so the same query can be sent twice in a row. The field's
                        // own border and container are transparent, so the surrounding gradient
                        // Box supplies its look.
                        OutlinedTextField(
                            value = searchQuery.value,
                            onValueChange = {
                                searchQuery.value = it
                                onSearch(it)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = {
                                Text(
                                    text = "\u062c\u0633\u062a\u062c\u0648...",
                                    color = Color.Gray,
                                    fontFamily = iranSansFamily
                                )
                            },
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Search,
                                    contentDescription = null,
                                    tint = AccentPurple
                                )
                            },
                            trailingIcon = {
                                if (searchQuery.value.isNotEmpty()) {
                                    // The clear icon exists only while the query is non-empty.
                                    // Tapping it first empties searchQuery and then reports the
                                    // empty string through onSearch, keeping the field and the
                                    // caller's search in step.
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = null,
                                        tint = Color.Gray,
                                        modifier = Modifier.clickable {
                                            searchQuery.value = ""
                                            onSearch("")
                                        }
                                    )
                                }
                            },
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { onSearch(searchQuery.value) }),
                            singleLine = true,
                            shape = RoundedCornerShape(18.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                cursorColor = AccentPurple,
                                focusedBorderColor = Color.Transparent,
                                unfocusedBorderColor = Color.Transparent
                            )
                        )
                    }

                    // A fixed 14 dp gap separates the search field from the type chips.
                    Spacer(modifier = Modifier.height(14.dp))

                    // Type filter chips: "" = all, "0" = movies, "1" = serials
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // zip pairs each filter value with the label at the same position, so the
                        // two lists must stay in the same order. Both lists have three entries,
                        // and zip would silently drop any extra one. A chip is highlighted only
                        // when typeFilter holds exactly its value, so any other string leaves all
                        // three unhighlighted. Tapping a chip just writes typeFilter and makes no
                        // callback.
                        listOf("", "0", "1").zip(
                            listOf(
                                "\u0647\u0645\u0647",
                                "\u0641\u06cc\u0644\u0645",
                                "\u0633\u0631\u06cc\u0627\u0644"
                            )
                        ).forEach { (value, label) ->
                            val selected = typeFilter.value == value
                            // clickable is placed before padding in the chain, so the whole padded
                            // chip is the touch target. The selected chip swaps its gradient and
                            // hides its border by making it transparent.
                            Box(
                                modifier = Modifier
                                    .background(
                                        if (selected) {
                                            Brush.linearGradient(listOf(Color(0xFF667EEA), Color(0xFF764BA2)))
                                        } else {
                                            Brush.linearGradient(listOf(Color(0xFF1E2330), Color(0xFF161B22)))
                                        },
                                        RoundedCornerShape(12.dp)
                                    )
                                    .border(
                                        1.dp,
                                        if (selected) Color.Transparent else Color(0xFF2D3748),
                                        RoundedCornerShape(12.dp)
                                    )
                                    .clickable { typeFilter.value = value }
                                    .padding(horizontal = 18.dp, vertical = 10.dp)
                            ) {
                                // Selection is shown twice: by the chip's background and by the
                                // bold weight of its label.
                                Text(
                                    text = label,
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                    fontFamily = iranSansFamily
                                )
                            }
                        }
                    }

                    // A fixed 14 dp gap separates the type chips from the category and rating row.
                    Spacer(modifier = Modifier.height(14.dp))

                    // Category dropdown and rating sort toggle
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Whether the menu is open is local remembered state of this row. The
                        // caller never sees it, and it returns to false if this part of the tree
                        // leaves composition and comes back.
                        var categoryExpanded by remember { mutableStateOf(false) }
                        // weight(1f) gives the category box all the row width left after the
                        // rating toggle takes its natural size.
                        Box(modifier = Modifier.weight(1f)) {
                            // A blank selectedCategory means no category filter. Every highlight
                            // below tests isNotBlank, so a value of only spaces is styled the same
                            // as an empty one. Tapping anywhere on the box only opens the menu and
                            // does not change the selection.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .shadow(
                                        elevation = 4.dp,
                                        shape = RoundedCornerShape(14.dp),
                                        ambientColor = if (selectedCategory.value.isNotBlank()) AccentBlue.copy(alpha = 0.3f) else Color.Transparent
                                    )
                                    .background(
                                        if (selectedCategory.value.isNotBlank()) {
                                            Brush.linearGradient(
                                                listOf(AccentBlue.copy(alpha = 0.2f), AccentBlue.copy(alpha = 0.1f))
                                            )
                                        } else {
                                            Brush.linearGradient(listOf(Color(0xFF1E2330), Color(0xFF161B22)))
                                        },
                                        RoundedCornerShape(14.dp)
                                    )
                                    .border(
                                        1.dp,
                                        if (selectedCategory.value.isNotBlank()) AccentBlue.copy(alpha = 0.5f) else Color(0xFF2D3748),
                                        RoundedCornerShape(14.dp)
                                    )
                                    .clickable { categoryExpanded = true }
                                    .padding(14.dp)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(28.dp)
                                            .background(
                                                if (selectedCategory.value.isNotBlank()) AccentBlue.copy(alpha = 0.2f) else Color(0xFF2D3748),
                                                CircleShape
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Category,
                                            contentDescription = null,
                                            tint = if (selectedCategory.value.isNotBlank()) AccentBlue else Color.Gray,
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                    // With no category chosen, ifBlank shows the fixed
                                    // all-categories label in place of the empty value. The text
                                    // takes the free width and is cut with an ellipsis at one
                                    // line, so a long name cannot push the arrow out.
                                    Text(
                                        text = selectedCategory.value.ifBlank { "\u0647\u0645\u0647 \u062f\u0633\u062a\u0647\u200c\u0647\u0627" },
                                        modifier = Modifier.weight(1f),
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        fontWeight = if (selectedCategory.value.isNotBlank()) FontWeight.SemiBold else FontWeight.Normal,
                                        fontFamily = iranSansFamily,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                    Icon(
                                        imageVector = Icons.Default.ArrowDropDown,
                                        contentDescription = null,
                                        tint = Color.Gray,
                                        modifier = Modifier.size(20.dp)
                                    )
                                }
                            }
                            // The menu is anchored to the enclosing weighted Box. Both dismissing
                            // it and picking an item set categoryExpanded back to false.
                            DropdownMenu(
                                expanded = categoryExpanded,
                                onDismissRequest = { categoryExpanded = false },
                                modifier = Modifier
                                    .background(Color(0xFF1A1F2E), RoundedCornerShape(14.dp))
                                    .border(1.dp, Color(0xFF2D3748), RoundedCornerShape(14.dp))
                            ) {
                                // The first item clears the filter by writing an empty string, the
                                // same value the blank checks above treat as all categories.
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            text = "\u0647\u0645\u0647 \u062f\u0633\u062a\u0647\u200c\u0647\u0627",
                                            color = Color.White,
                                            fontFamily = iranSansFamily
                                        )
                                    },
                                    onClick = {
                                        selectedCategory.value = ""
                                        categoryExpanded = false
                                    }
                                )
                                // One item per entry of categories, in list order. An empty list
                                // leaves only the clear item, and duplicate names give duplicate
                                // items that set the same value.
                                categories.forEach { category ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = category,
                                                color = Color.White,
                                                fontFamily = iranSansFamily
                                            )
                                        },
                                        onClick = {
                                            selectedCategory.value = category
                                            categoryExpanded = false
                                        }
                                    )
                                }
                            }
                        }

                        // Each tap flips sortByRating. Elevation (6 dp on, 2 dp off), glow,
                        // background and border all follow that one flag, so the on state is
                        // styled consistently. Like the other filters, the flip makes no callback,
                        // so any reordering depends on the caller reading sortByRating.
                        Box(
                            modifier = Modifier
                                .shadow(
                                    elevation = if (sortByRating.value) 6.dp else 2.dp,
                                    shape = RoundedCornerShape(14.dp),
                                    ambientColor = if (sortByRating.value) AccentOrange.copy(alpha = 0.4f) else Color.Transparent
                                )
                                .background(
                                    if (sortByRating.value) {
                                        Brush.linearGradient(
                                            listOf(AccentOrange.copy(alpha = 0.25f), AccentOrange.copy(alpha = 0.15f))
                                        )
                                    } else {
                                        Brush.linearGradient(listOf(Color(0xFF1E2330), Color(0xFF161B22)))
                                    },
                                    RoundedCornerShape(14.dp)
                                )
                                .border(
                                    1.dp,
                                    if (sortByRating.value) AccentOrange.copy(alpha = 0.6f) else Color(0xFF2D3748),
                                    RoundedCornerShape(14.dp)
                                )
                                .clickable { sortByRating.value = !sortByRating.value }
                                .padding(horizontal = 16.dp, vertical = 14.dp)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(28.dp)
                                        .background(
                                            if (sortByRating.value) AccentOrange.copy(alpha = 0.25f) else Color(0xFF2D3748),
                                            CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // A filled star marks the on state and an outlined star the
                                    // off state.
                                    Icon(
                                        imageVector = if (sortByRating.value) Icons.Default.Star else Icons.Default.StarOutline,
                                        contentDescription = null,
                                        tint = if (sortByRating.value) AccentOrange else Color.Gray,
                                        modifier = Modifier.size(16.dp)
                                    )
                                }
                                // The label stays gray and normal weight while off, and turns
                                // white and semi-bold while on.
                                Text(
                                    text = "\u0628\u0631\u062a\u0631\u06cc\u0646\u200c\u0647\u0627",
                                    color = if (sortByRating.value) Color.White else Color.Gray,
                                    fontSize = 13.sp,
                                    fontWeight = if (sortByRating.value) FontWeight.SemiBold else FontWeight.Normal,
                                    fontFamily = iranSansFamily
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(18.dp))

                    // Both conditions are needed: serialView set while selectedSerial is null
                    // falls through to the other branches instead of showing an empty episode
                    // list. Because this branch is checked first, changes in isLoading or
                    // filteredMovies are not shown while a serial is open.
                    if (serialView.value && selectedSerial.value != null) {
                        // Seasons and episodes of the selected serial
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The back row clears both the view flag and the serial.
                            // selectedSeason keeps its old value, but opening a serial from the
                            // grid resets it to 0.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        serialView.value = false
                                        selectedSerial.value = null
                                    }
                                    .padding(bottom = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.ArrowBack,
                                    contentDescription = "\u0628\u0631\u06af\u0634\u062a",
                                    tint = AccentPurple,
                                    modifier = Modifier.size(22.dp)
                                )
                                // The branch condition ensured a non-null serial during this
                                // composition, and the name is cut to one line with an ellipsis.
                                Text(
                                    text = selectedSerial.value!!.name,
                                    modifier = Modifier.weight(1f),
                                    color = Color.White,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = iranSansFamily,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }

                            // Season chips appear only when the serial has more than one season.
                            // With a single season, selectedSeason stays at the 0 set on opening,
                            // and that season's episodes show directly.
                            if (selectedSerial.value!!.link.size > 1) {
                                LazyRow(
                                    contentPadding = PaddingValues(bottom = 12.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    val seasons = selectedSerial.value!!.link
                                    // Seasons are identified by position only. The chip label is a
                                    // fixed prefix followed by index + 1, so index 0 shows 1, and
                                    // a tap stores the zero-based index in selectedSeason.
                                    itemsIndexed(seasons) { index, _ ->
                                        val selected = selectedSeason.value == index
                                        Box(
                                            modifier = Modifier
                                                .background(
                                                    if (selected) AccentPurple else Color(0xFF2D3748),
                                                    RoundedCornerShape(12.dp)
                                                )
                                                .clickable { selectedSeason.value = index }
                                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                        ) {
                                            Text(
                                                text = "\u0641\u0635\u0644 ${index + 1}",
                                                color = Color.White,
                                                fontSize = 13.sp,
                                                fontFamily = iranSansFamily
                                            )
                                        }
                                    }
                                }
                            }

                            // getOrNull turns an out-of-range season index into null instead of
                            // throwing. For example, selectedSeason 3 on a serial with 2 seasons
                            // gives null, and a null or missing data list also ends in an empty
                            // episode list.
                            val season: Season? = selectedSerial.value!!.link.getOrNull(selectedSeason.value)
                            val episodes: List<Episode> = season?.data ?: emptyList()
                            // With an empty episode list this column draws nothing, and no
                            // placeholder is shown.
                            LazyColumn(
                                contentPadding = PaddingValues(bottom = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Episodes are also identified by position, and each label is a
                                // fixed prefix followed by index + 1. The lambda ignores the
                                // Episode object itself.
                                itemsIndexed(episodes) { index, _ ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(Color(0xFF1E2330), RoundedCornerShape(12.dp))
                                            .clickable {
                                                // The season index is read at click time, not at
                                                // composition, and the episode index passed is
                                                // zero-based. For example, the third row of the
                                                // second season sends (serial, 1, 2).
                                                onSerialEpisodeSelect(selectedSerial.value!!, selectedSeason.value, index)
                                            }
                                            .padding(14.dp)
                                    ) {
                                        Text(
                                            text = "\u0642\u0633\u0645\u062a ${index + 1}",
                                            color = Color.White,
                                            fontSize = 14.sp,
                                            fontFamily = iranSansFamily
                                        )
                                    }
                                }
                            }
                        }
                    } else if (isLoading) {
                        // Shown while the caller reports isLoading, and only when no serial view
                        // is open.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(20.dp)
                            ) {
                                val infiniteTransition = rememberInfiniteTransition(label = "loading")
                                val rotation by infiniteTransition.animateFloat(
                                    initialValue = 0f,
                                    targetValue = 360f,
                                    animationSpec = infiniteRepeatable(
                                        animation = tween(durationMillis = 1500, easing = LinearEasing)
                                    ),
                                    label = "rotation"
                                )
                                Box(
                                    modifier = Modifier
                                        .size(70.dp)
                                        .background(AccentPurple.copy(alpha = 0.1f), CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // An indeterminate spinner in a faint 70 dp circle, with a
                                    // fixed loading text below it.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(50.dp),
                                        color = AccentPurple,
                                        strokeWidth = 4.dp
                                    )
                                }
                                Text(
                                    text = "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0622\u0631\u0634\u06cc\u0648...",
                                    color = Color.Gray,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = iranSansFamily
                                )
                            }
                        }
                    } else if (filteredMovies.isEmpty()) {
                        // Reached only when nothing is loading and filteredMovies is empty, so the
                        // same message covers both filters that match nothing and an empty
                        // archive.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(90.dp)
                                        .background(
                                            Brush.radialGradient(
                                                listOf(AccentPurple.copy(alpha = 0.15f), Color.Transparent)
                                            ),
                                            CircleShape
                                        )
                                        .border(1.dp, AccentPurple.copy(alpha = 0.2f), CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.SearchOff,
                                        contentDescription = null,
                                        tint = AccentPurple.copy(alpha = 0.5f),
                                        modifier = Modifier.size(44.dp)
                                    )
                                }
                                // Both texts here are fixed escaped literals: a bold heading and a
                                // dimmer hint line under it.
                                Text(
                                    text = "\u0641\u06cc\u0644\u0645\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f",
                                    color = Color.White,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = iranSansFamily
                                )
                                Text(
                                    text = "\u0644\u0637\u0641\u0627\u064b \u0641\u06cc\u0644\u062a\u0631 \u06cc\u0627 \u062c\u0633\u062a\u062c\u0648\u06cc \u062f\u06cc\u06af\u0631\u06cc \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f",
                                    color = Color(0xFF6B7280),
                                    fontSize = 14.sp,
                                    fontFamily = iranSansFamily
                                )
                            }
                        }
                    } else {
                        // The grid state is remembered inside this branch. If another branch, such
                        // as loading or the serial view, replaces the grid, the scroll position is
                        // lost and the grid reopens at the top.
                        val gridState = rememberLazyGridState()
                        // The effect below outlives recompositions, so it reads the latest flags
                        // through these rather than the ones of its first composition.
                        val currentHasMore by rememberUpdatedState(hasMore)
                        val currentIsLoadingMore by rememberUpdatedState(isLoadingMore)
                        // Requests the next page once the grid is scrolled to its last item
                        LaunchedEffect(gridState) {
                            // snapshotFlow re-reads the index of the last visible item whenever
                            // layout changes, using 0 when nothing is visible. It emits only when
                            // that index differs from the previous one, so the check below runs
                            // once per new last index and not on every frame.
                            snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                                .collect { lastIndex ->
                                    val total = gridState.layoutInfo.totalItemsCount
                                    // total counts every grid item, including the footer, so while
                                    // the loading footer is shown the last movie is no longer at
                                    // total - 1. For example, with 20 movies and no footer, total
                                    // is 20 and reaching index 19 calls onLoadMore. Once
                                    // isLoadingMore adds a footer, total becomes 21, and index 19
                                    // no longer meets the condition.
                                    if (currentHasMore && !currentIsLoadingMore && total > 0 && lastIndex >= total - 1) {
                                        onLoadMore()
                                    }
                                }
                        }
                        // Two fixed columns split the width equally, with 14 dp between columns
                        // and 18 dp between rows.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            state = gridState,
                            contentPadding = PaddingValues(bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(18.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // Movies are passed without keys, so grid items are tracked by
                            // position. A change in list order reuses item slots by index.
                            items(filteredMovies) { movie ->
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(Color(0xFF1E2330), RoundedCornerShape(16.dp))
                                        .clickable {
                                            // Entries with more than one episode open the season/episode view
                                            if (movie.link.sumOf { it.data.orEmpty().size } > 1) {
                                                // These three writes happen in one click handler, so
                                                // the next composition sees them together. Resetting
                                                // the season to 0 stops an index left over from an
                                                // earlier serial from pointing at a missing or wrong
                                                // season.
                                                selectedSerial.value = movie
                                                selectedSeason.value = 0
                                                serialView.value = true
                                            } else {
                                                // The entry goes here when its total episode count
                                                // is 0 or 1: an empty link list, seasons whose data
                                                // is null, or a single episode. For example, one
                                                // season with one episode sums to 1 and comes here,
                                                // while two seasons of one episode each sum to 2 and
                                                // open the serial view.
                                                onMovieSelect(movie)
                                            }
                                        }
                                        .padding(12.dp)
                                ) {
                                    // The name is limited to two lines with an ellipsis, so cards
                                    // in a row differ in height by at most one line.
                                    Text(
                                        text = movie.name,
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        fontFamily = iranSansFamily,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                            // The footer spans the full row through maxLineSpan, so it sits alone
                            // below the two columns. The loading footer is checked first, so it
                            // wins over the end-of-list footer when both flags would allow them.
                            if (isLoadingMore) {
                                item(span = { GridItemSpan(maxLineSpan) }) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(32.dp),
                                            color = AccentPurple,
                                            strokeWidth = 3.dp
                                        )
                                    }
                                }
                            } else if (!hasMore && filteredMovies.isNotEmpty()) {
                                // The end-of-list footer appears once the caller reports no more
                                // pages. Like the loading footer it counts toward totalItemsCount,
                                // but the scroll check above does not request more in this state
                                // because hasMore is false.
                                item(span = { GridItemSpan(maxLineSpan) }) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "\u067e\u0627\u06cc\u0627\u0646 \u0644\u06cc\u0633\u062a",
                                            color = Color.Gray,
                                            fontSize = 13.sp,
                                            fontFamily = iranSansFamily
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
