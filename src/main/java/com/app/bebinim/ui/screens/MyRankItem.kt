/*
 * Emits the rank card for myRank as one lazy-list item, with a 4 dp spacer above and a 24 dp
 * spacer below, forwarding the achievements callback unchanged.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.bebinim.data.model.MyRankResponse

internal class MyRankItem(
    private val myRank: MyRankResponse,
    private val onMyAchievementsClick: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(4.dp))
        MyRankCard(myRank, onMyAchievementsClick)
        Spacer(Modifier.height(24.dp))
    }
}
