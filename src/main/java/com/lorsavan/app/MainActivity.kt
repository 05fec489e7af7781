package com.lorsavan.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sender registers for activity results, so it is made before the activity starts.
        val walletController = WalletController(this, ActivityResultSender(this))
        setContent { CommonsApp(walletController) }
    }
}
