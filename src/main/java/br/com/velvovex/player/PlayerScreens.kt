package br.com.velvovex.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun PlayerContent(activity: MainActivity) {
    PairingScreen(activity.pairingCode.value, activity.message.value, activity.isError.value)
}

@Composable
fun PairingScreen(code: String, message: String, isError: Boolean) {
    Column(
        Modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(code.ifBlank { "------" }, color = Color.White, fontSize = 96.sp)
        Text(message, color = if (isError) Color(0xFFFF6B6B) else Color(0xFFB0BEC5), fontSize = 24.sp)
    }
}
