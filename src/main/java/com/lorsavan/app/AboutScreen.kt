package com.lorsavan.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** About & Methodology: the sections are laid out by ComposableSingletonsAboutScreenKt. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    CmnSecondaryScaffold(
        title = "About & Methodology",
        onBack = onBack,
        content = ComposableSingletonsAboutScreenKt.sectionList,
    )
}

/** One About section: a header and its body text. */
@Composable
internal fun CmnAboutSection(title: String, body: String) {
    Column(Modifier.padding(bottom = 20.dp)) {
        CmnSectionHeader(title)
        Text(
            body,
            modifier = Modifier.padding(top = 6.dp),
            color = CmnTextSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}
