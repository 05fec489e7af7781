package com.lorsavan.app

import android.content.Context
import android.net.Uri
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.TransactionResult

/**
 * Talks to the user's wallet app through Mobile Wallet Adapter. The last connected account and its
 * auth token are kept in SharedPreferences, so a new activity starts connected.
 */
class WalletController(context: Context, private val sender: ActivityResultSender) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val adapter = MobileWalletAdapter(
        ConnectionIdentity(
            identityUri = Uri.parse("https://project.example"),
            iconUri = Uri.parse("favicon.ico"),
            identityName = "Commons",
        )
    ).apply { authToken = prefs.getString(KEY_AUTH_TOKEN, null) }

    /** The wallet saved by the last connect, or WalletState() when none is. */
    fun load(): WalletState {
        val publicKey = prefs.getString(KEY_PUBLIC_KEY, null) ?: return WalletState()
        return WalletState(publicKey = publicKey, connected = true, accountLabel = prefs.getString(KEY_LABEL, null))
    }

    suspend fun connect(): WalletState = when (val result = adapter.connect(sender)) {
        is TransactionResult.Success -> {
            val account = result.authResult.accounts.first()
            val state = WalletState(
                publicKey = Base58Codec.encode(account.publicKey),
                connected = true,
                accountLabel = account.accountLabel,
            )
            prefs.edit()
                .putString(KEY_PUBLIC_KEY, state.publicKey)
                .putString(KEY_LABEL, state.accountLabel)
                .putString(KEY_AUTH_TOKEN, result.authResult.authToken)
                .apply()
            state
        }
        is TransactionResult.NoWalletFound -> WalletState(error = result.message)
        is TransactionResult.Failure -> WalletState(error = result.message)
    }

    suspend fun disconnect(): WalletState {
        adapter.disconnect(sender)
        prefs.edit().clear().apply()
        return WalletState()
    }

    /** Signs and sends one transaction; returns its signature as Base58 text. */
    suspend fun signAndSendTransaction(transaction: ByteArray): String {
        val result = adapter.transact(sender) { signAndSendTransactions(arrayOf(transaction)) }
        return when (result) {
            is TransactionResult.Success -> Base58Codec.encode(result.payload.signatures.first())
            is TransactionResult.NoWalletFound -> error(result.message)
            is TransactionResult.Failure -> throw IllegalStateException(result.message, result.e)
        }
    }

    private companion object {
        const val PREFS_NAME = "commons_wallet"
        const val KEY_PUBLIC_KEY = "public_key"
        const val KEY_LABEL = "account_label"
        const val KEY_AUTH_TOKEN = "auth_token"
    }
}
