/*
 * Stand-in for the Mobile Wallet Adapter client library (com.solanamobile:mobile-wallet-adapter-clientlib-ktx)
 * and for the wallet app it talks to; neither can be had here. It keeps only the members
 * WalletController calls. The "wallet" lives in this process: one 32-byte account key made once,
 * auth tokens it issued, and signatures that are SHA-512 digests of each transaction's bytes.
 * Set declineRequests to make the wallet refuse, as a user tapping "decline" would.
 */
package com.solana.mobilewalletadapter.clientlib

import android.net.Uri
import androidx.activity.ComponentActivity
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

/** The real one launches the wallet app for a result; the stand-in wallet needs no activity. */
class ActivityResultSender(@Suppress("UNUSED_PARAMETER") rootActivity: ComponentActivity)

class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

class AuthorizedAccount(val publicKey: ByteArray, val accountLabel: String?)

class AuthorizationResult(val authToken: String, val accounts: List<AuthorizedAccount>)

class SignAndSendTransactionsResult(val signatures: Array<ByteArray>)

sealed class TransactionResult<T> {
    class Success<T>(val payload: T, val authResult: AuthorizationResult) : TransactionResult<T>()
    /**
     * The real library returns this when no compatible wallet app is installed, but this stub
     * never creates it: transact gives only Success or Failure.
     */
    class NoWalletFound<T>(val message: String) : TransactionResult<T>()
    class Failure<T>(val message: String, val e: Exception) : TransactionResult<T>()
}

/** What a session with the wallet may ask for. */
class AdapterOperations internal constructor() {
    /**
     * Unlike a real wallet, which signs each transaction and sends it to the cluster, this stub
     * sends nothing and never parses the bytes, so malformed or empty transactions still succeed.
     */
    suspend fun signAndSendTransactions(transactions: Array<ByteArray>): SignAndSendTransactionsResult =
        SignAndSendTransactionsResult(
            Array(transactions.size) { MessageDigest.getInstance("SHA-512").digest(transactions[it]) }
        )
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    var authToken: String? = null

    suspend fun connect(sender: ActivityResultSender): TransactionResult<Unit> = transact(sender) { }

    suspend fun disconnect(sender: ActivityResultSender): TransactionResult<Unit> {
        authToken?.let { issuedTokens.remove(it) }
        authToken = null
        return TransactionResult.Success(Unit, AuthorizationResult("", emptyList()))
    }

    /** Authorizes (again, unless the held token is still valid), then runs [block] in the session. */
    suspend fun <T> transact(
        sender: ActivityResultSender,
        block: suspend AdapterOperations.(AuthorizationResult) -> T,
    ): TransactionResult<T> {
        if (declineRequests) {
            val e = IllegalStateException("User declined the request (cancelled in the wallet)")
            return TransactionResult.Failure(e.message!!, e)
        }
        val token = authToken?.takeIf { it in issuedTokens } ?: UUID.randomUUID().toString().also { issuedTokens.add(it) }
        authToken = token
        val auth = AuthorizationResult(token, listOf(AuthorizedAccount(walletPublicKey.copyOf(), WALLET_LABEL)))
        return try {
            TransactionResult.Success(AdapterOperations().block(auth), auth)
        } catch (e: Exception) {
            TransactionResult.Failure(e.message ?: "Wallet request failed", e)
        }
    }

    companion object {
        const val WALLET_LABEL = "Stand-in wallet"

        /** The stand-in wallet's one account. */
        val walletPublicKey: ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) }

        /** Set by a test to make the wallet decline every request. */
        @Volatile
        var declineRequests = false

        private val issuedTokens: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
    }
}
