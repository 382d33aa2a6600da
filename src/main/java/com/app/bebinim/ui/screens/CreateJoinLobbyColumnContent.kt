/*
 * Draws the card for starting or joining a lobby: a movie/music tab pair, a create button, and an
 * 8-character code field with a join arrow. All state lives in the MutableState and State objects
 * passed to the constructor, so the caller owns it, and any write to it recomposes this content.
 * The tabs write "movie" or "music" into selectedLobbyType. The create button sends that string to
 * lobbyViewModel.createLobby. The arrow sends the typed code plus the same type to joinLobby.
 * createLobbyState flows the other way, from the view model: Loading disables both buttons and
 * shows a spinner, and Error shows its message under the form.
 */
package com.app.bebinim.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.bebinim.R
import com.app.bebinim.ui.theme.DarkButtonBackground
import com.app.bebinim.ui.theme.DarkNavyBackground
import com.app.bebinim.ui.theme.IranSansFamily
import com.app.bebinim.ui.theme.MediumGrayText
import com.app.bebinim.ui.theme.RedAccent
import com.app.bebinim.ui.theme.WhiteText
import com.app.bebinim.ui.theme.YellowAccent
import com.app.bebinim.viewmodel.CreateLobbyState
import com.app.bebinim.viewmodel.LobbyViewModel

/**
 * Holds no state of its own; each of the four constructor values is read on every recomposition of
 * invoke. That means two instances built with the same MutableState objects would show and edit
 * the same selection and code.
 */
internal class CreateJoinLobbyColumnContent internal constructor(
    private val lobbyViewModel: LobbyViewModel,
    private val selectedLobbyType: MutableState<String>,
    private val createLobbyState: State<CreateLobbyState>,
    private val lobbyCodeInput: MutableState<String>
) {
    /**
     * Builds the whole card in one pass, reading selectedLobbyType, lobbyCodeInput and
     * createLobbyState directly from their .value. Each of those reads subscribes this composable
     * to that state, so a change to any of them redraws the card.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        // The same RoundedCornerShape(24.dp) goes to both clip and border, so the background fill
        // and the thin outline follow the same rounded edge.
        Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(24.dp))
                            .background(Color(0xCC111827))
                            .border(
                                width = 1.dp,
                                color = Color.White.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(24.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // On the logo below, height(64.dp) comes before padding(bottom = 32.dp),
                        // so the padding sits inside the 64dp. The image gets the remaining 32dp
                        // and the padding doubles as the gap above the tabs.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // لوگو
                            Image(
                                painter = painterResource(id = R.drawable.logo_type),
                                contentDescription = "لوگو ببینیم",
                                modifier = Modifier
                                    .height(64.dp)
                                    .padding(bottom = 32.dp)
                            )

                            // انتخاب نوع - Tab-style
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(DarkButtonBackground),
                                horizontalArrangement = Arrangement.spacedBy(0.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Movie tab
                                val movieBackgroundColor by animateColorAsState(
                                    targetValue = if (selectedLobbyType.value == "movie") Color(0xFFF59E0B).copy(alpha = 0.2f) else Color.Transparent,
                                    animationSpec = tween(durationMillis = 300),
                                    label = "movieChipBg"
                                )
                                // A selected tab's label animates to full white and an unselected
                                // one to white at 0.5 alpha, over the same 300 ms tween as the
                                // background. That keeps the text and fill fading together.
                                val movieTextColor by animateColorAsState(
                                    targetValue = if (selectedLobbyType.value == "movie") Color.White else Color.White.copy(alpha = 0.5f),
                                    animationSpec = tween(durationMillis = 300),
                                    label = "movieChipText"
                                )
                                // weight(1f) on both tab boxes splits the row into two equal
                                // halves. clip comes before background so the animated fill is
                                // rounded, and the border is only added through then when this tab
                                // is selected.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(movieBackgroundColor)
                                        .then(
                                            if (selectedLobbyType.value == "movie") {
                                                // The border is solid at once on selection, while
                                                // the fill next to it is still fading in over 300
                                                // ms.
                                                Modifier.border(1.5.dp, Color(0xFFF59E0B), RoundedCornerShape(16.dp))
                                            } else {
                                                // then(Modifier) adds nothing, leaving the
                                                // unselected tab with no outline.
                                                Modifier
                                            }
                                        )
                                        .clickable { selectedLobbyType.value = "movie" },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The label takes its colour from the animated movieTextColor,
                                    // not a fixed value, so it fades with the selection.
                                    Text(
                                        text = "🎬 فیلم",
                                        fontSize = 15.sp,
                                        color = movieTextColor,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = IranSansFamily
                                    )
                                }
                                // Music tab
                                val musicBackgroundColor by animateColorAsState(
                                    targetValue = if (selectedLobbyType.value == "music") Color(0xFF06B6D4).copy(alpha = 0.2f) else Color.Transparent,
                                    animationSpec = tween(durationMillis = 300),
                                    label = "musicChipBg"
                                )
                                // Mirrors the movie tab but checks for "music". If
                                // selectedLobbyType held any other string, neither tab would be
                                // highlighted.
                                val musicTextColor by animateColorAsState(
                                    targetValue = if (selectedLobbyType.value == "music") Color.White else Color.White.copy(alpha = 0.5f),
                                    animationSpec = tween(durationMillis = 300),
                                    label = "musicChipText"
                                )
                                // Tapping writes "music" into the shared state. The movie tab
                                // reads that on the next recomposition and un-highlights, so only
                                // one tab can look selected at a time.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(musicBackgroundColor)
                                        .then(
                                            if (selectedLobbyType.value == "music") {
                                                // Uses the same colour as the music glow and the
                                                // first stop of the music gradient below, so the tab
                                                // and the create button match.
                                                Modifier.border(1.5.dp, Color(0xFF06B6D4), RoundedCornerShape(16.dp))
                                            } else {
                                                // An empty Modifier keeps the chain unchanged when
                                                // music is not selected.
                                                Modifier
                                            }
                                        )
                                        .clickable { selectedLobbyType.value = "music" },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Like the movie label, this text colour comes from the
                                    // animated state.
                                    Text(
                                        text = "🎵 موزیک",
                                        fontSize = 15.sp,
                                        color = musicTextColor,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = IranSansFamily
                                    )
                                }
                            }

                            // Separates the tab row from the create button.
                            Spacer(modifier = Modifier.height(20.dp))
                            
                            // دکمه ساخت با Glow Effect
                            val buttonGlowColor by animateColorAsState(
                                targetValue = if (selectedLobbyType.value == "movie") Color(0xFFF59E0B) else Color(0xFF06B6D4),
                                animationSpec = tween(durationMillis = 300),
                                label = "buttonGlow"
                            )
                            // Unlike buttonGlowColor, the gradient is not animated, so it snaps to
                            // the new colours while the glow fades over 300 ms. Any value other
                            // than "movie", including "music" or an unexpected string, takes the
                            // cyan branch.
                            val buttonGradient = if (selectedLobbyType.value == "movie") {
                                Brush.horizontalGradient(
                                    colors = listOf(Color(0xFFF59E0B), Color(0xFFD97706))
                                )
                            } else {
                                // This is the cyan gradient picked for every non-"movie" value.
                                Brush.horizontalGradient(
                                    colors = listOf(Color(0xFF06B6D4), Color(0xFF0891B2))
                                )
                            }
                            
                            // shadow comes before clip, so the glow is drawn around the rounded
                            // box and is not cut off by it. The click is disabled while
                            // createLobbyState is Loading, so repeat taps cannot start a second
                            // create during one request.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(60.dp)
                                    .shadow(
                                        elevation = 20.dp,
                                        shape = RoundedCornerShape(20.dp),
                                        ambientColor = buttonGlowColor.copy(alpha = 0.4f),
                                        spotColor = buttonGlowColor.copy(alpha = 0.4f)
                                    )
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(buttonGradient)
                                    .clickable(enabled = createLobbyState.value !is CreateLobbyState.Loading) { 
                                        // Sends whatever string the tabs last wrote. The result
                                        // comes back only through createLobbyState, which drives
                                        // the spinner and error text.
                                        lobbyViewModel.createLobby(selectedLobbyType.value)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The same Loading check that disables the click also swaps the
                                // label for a spinner, so the disabled button always looks busy.
                                if (createLobbyState.value is CreateLobbyState.Loading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        color = DarkNavyBackground,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // The emoji and wording both branch on "movie" versus
                                    // everything else, matching the gradient's else branch.
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // ایموجی/آیکون
                                        Text(
                                            text = if (selectedLobbyType.value == "movie") "🎬" else "🎵",
                                            fontSize = 22.sp
                                        )
                                        // A fixed 12dp gap between emoji and text. Because the Row
                                        // is centred, the pair stays centred as one unit.
                                        Spacer(modifier = Modifier.width(12.dp))
                                        // متن
                                        Text(
                                            text = if (selectedLobbyType.value == "movie") "ساخت لابی فیلم" else "ساخت لابی موزیک",
                                            fontSize = 16.sp,
                                            color = DarkNavyBackground,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = IranSansFamily
                                        )
                                    }
                                }
                            }

                            // Separates the create section from the join-by-code section.
                            Spacer(modifier = Modifier.height(28.dp))

                            // جداکننده
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Both rule boxes have weight(1f) and the label takes its natural
                                // width. The two lines share the leftover space equally, which
                                // keeps the label centred.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(1.dp)
                                        .background(DarkButtonBackground)
                                )
                                // The horizontal padding keeps the label off the two rule lines.
                                Text(
                                    text = "یا ورود با کد",
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                    color = MediumGrayText,
                                    fontSize = 13.sp,
                                    fontFamily = IranSansFamily
                                )
                                // This right-hand rule matches the left one, so the label stays
                                // centred.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(1.dp)
                                        .background(DarkButtonBackground)
                                )
                            }

                            // Spacing before the instruction text above the code field.
                            Spacer(modifier = Modifier.height(16.dp))

                            // کد ۸ رقمی لابی
                            Text(
                                text = "کد ۸ رقمی لابی را وارد کنید",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 10.dp),
                                color = MediumGrayText,
                                fontSize = 13.sp,
                                fontFamily = IranSansFamily,
                                textAlign = TextAlign.Center
                            )

                            // استفاده مستقیم از lobbyCodeInput از بیرون
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // پوشش فیلد برای توجه کاربر
                                OutlinedTextField(
                                    value = lobbyCodeInput.value,
                                    onValueChange = {
                                        if (it.length <= 8) {
                                            // An edit is kept only if the whole new text is at
                                            // most 8 characters; anything longer is dropped, not
                                            // trimmed. For example, with "1234567" in the field,
                                            // typing "8" gives 8 characters and is stored, but a
                                            // ninth key press, or pasting 9 or more characters,
                                            // leaves the field unchanged. Characters are not
                                            // filtered, so letters and symbols are accepted.
                                            lobbyCodeInput.value = it
                                        }
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(60.dp)
                                        .then(
                                            if (lobbyCodeInput.value.length == 8) {
                                                // Both outline border colours are set to transparent
                                                // below, so this yellow border is the only outline.
                                                // It appears at exactly 8 characters, the same
                                                // condition that enables the join arrow.
                                                Modifier.border(1.5.dp, YellowAccent, RoundedCornerShape(16.dp))
                                            } else {
                                                Modifier
                                            }
                                        ),
                                    textStyle = LocalTextStyle.current.copy(
                                        fontSize = 16.sp,
                                        fontFamily = IranSansFamily,
                                        textAlign = TextAlign.Center
                                    ),
                                    placeholder = { Text("XXXXXXXX", color = MediumGrayText.copy(alpha = 0.5f), fontFamily = IranSansFamily, fontSize = 16.sp, textAlign = TextAlign.Center) },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                                    singleLine = true,
                                    shape = RoundedCornerShape(16.dp),
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = WhiteText,
                                        unfocusedTextColor = WhiteText,
                                        focusedContainerColor = DarkButtonBackground,
                                        unfocusedContainerColor = DarkButtonBackground,
                                        disabledContainerColor = DarkButtonBackground,
                                        cursorColor = YellowAccent,
                                        focusedBorderColor = Color.Transparent,
                                        unfocusedBorderColor = Color.Transparent,
                                    )
                                )

                                // دکمه فلش (همیشه نمایش داده شود، اما وقتی disabled است خاموش‌تر باشد)
                                IconButton(
                                    onClick = {
                                        if (lobbyCodeInput.value.length == 8) {
                                            // The click re-checks for 8 characters, so joinLobby
                                            // only ever gets a full-length code. It also passes
                                            // the lobby type currently chosen in the tabs.
                                            lobbyViewModel.joinLobby(lobbyCodeInput.value, selectedLobbyType.value)
                                        }
                                    },
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(
                                            if (lobbyCodeInput.value.length == 8) {
                                                // Yellow fill marks the arrow as ready, using the
                                                // same 8-character test as the text field's border.
                                                YellowAccent
                                            } else {
                                                // Below 8 characters the button blends into the
                                                // field's container colour, so it still shows but
                                                // looks inactive.
                                                DarkButtonBackground
                                            }
                                        )
                                        .shadow(
                                            elevation = if (lobbyCodeInput.value.length == 8) 12.dp else 0.dp,
                                            shape = RoundedCornerShape(16.dp),
                                            ambientColor = YellowAccent.copy(alpha = 0.3f),
                                            spotColor = YellowAccent.copy(alpha = 0.3f)
                                        ),
                                    enabled = lobbyCodeInput.value.length == 8 && createLobbyState.value !is CreateLobbyState.Loading
                                ) {
                                    // The arrow stays white in both the ready and not-ready
                                    // states; only the background and shadow change.
                                    Text(
                                        text = "→",
                                        color = Color.White
                                    )
                                }
                            }

                            // Shown only while the state is Error. Any other state removes the
                            // message and its spacer, so no old error stays on screen.
                            if (createLobbyState.value is CreateLobbyState.Error) {
                                Spacer(modifier = Modifier.height(16.dp))
                                // The cast cannot fail, because the enclosing if has just checked
                                // that the value is Error.
                                val errorMessage = (createLobbyState.value as CreateLobbyState.Error).message
                                Text(
                                    text = errorMessage,
                                    color = RedAccent,
                                    fontSize = 14.sp,
                                    fontFamily = IranSansFamily,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
    }
}
