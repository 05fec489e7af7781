package com.lorsavan.app

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun TokenDetailScreen(
    walletState: WalletState,
    walletController: WalletController,
    token: TokenDetail,
    onBack: () -> Unit,
    onWalletChanged: (WalletState) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var balance by remember { mutableStateOf<WalletBalance?>(null) }
    // Bumped after a successful trade so the balances reload.
    var balanceRevision by remember { mutableIntStateOf(0) }
    var buying by remember { mutableStateOf(true) }
    var amount by remember { mutableStateOf("") }
    var quote by remember { mutableStateOf<SwapQuote?>(null) }
    var quoteError by remember { mutableStateOf<String?>(null) }
    var trading by remember { mutableStateOf(false) }
    var tradeMessage by remember { mutableStateOf<TradeMessage?>(null) }
    var trades by remember { mutableStateOf<List<Trade>?>(null) }
    var tradesError by remember { mutableStateOf<String?>(null) }
    var tradesRevision by remember { mutableIntStateOf(0) }
    // SOL to spend on a buy, tokens to sell on a sell; null while it isn't a positive number.
    val amountValue = amount.toDoubleOrNull()?.takeIf { it > 0 }
    val type = if (buying) "buy" else "sell"

    LaunchedEffect(walletState.connected, walletState.publicKey, balanceRevision) {
        if (walletState.connected) {
            balance = runCatching { ApiClient.getWalletBalance(walletState.publicKey, token.mint) }.getOrNull()
        }
    }
    // A new amount or side cancels the quote still in flight.
    LaunchedEffect(type, amountValue) {
        quote = null
        quoteError = null
        if (amountValue != null) {
            runCatching { ApiClient.getSwapQuote(token.mint, type, amountValue) }
                .onSuccess { quote = it }
                .onFailure { quoteError = it.message ?: "Quote unavailable" }
        }
    }
    LaunchedEffect(tradesRevision) {
        tradesError = null
        runCatching { ApiClient.getRecentTrades(token.mint, 10) }
            .onSuccess { trades = it }
            .onFailure { tradesError = it.message ?: "Failed to load trades" }
    }

    fun trade(value: Double) {
        val side = if (buying) "Buy" else "Sell"
        scope.launch {
            trading = true
            // The backend prepares the swap; the wallet signs and sends it. Any step's failure
            // becomes the dialog's message.
            val outcome = runCatching {
                val preparation = if (buying) {
                    ApiClient.prepareBuy(walletState.publicKey, value, token.mint)
                } else {
                    ApiClient.prepareSell(walletState.publicKey, value, token.mint)
                }
                walletController.signAndSendTransaction(decodeTransactionBytes(preparation.transaction))
            }
            tradeMessage = outcome.fold(
                { TradeMessage(true, "$side submitted", "Signature ${it.shortAddress()}") },
                { TradeMessage(false, "$side failed", it.message ?: "Trade failed") },
            )
            if (outcome.isSuccess) balanceRevision++
            trading = false
        }
    }

    fun connect() {
        scope.launch {
            // The same flow as the Me tab: flag connecting, then hand back the result or the error.
            onWalletChanged(walletState.copy(connecting = true, error = null))
            val result = runCatching { walletController.connect() }
            onWalletChanged(result.getOrElse { WalletState(error = it.message ?: "Wallet connection failed") })
        }
    }

    BackHandler(onBack = onBack)
    Scaffold(
        containerColor = CmnBackground,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsTokenDetailScreen.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsTokenDetailScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = CmnBackground),
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { CmnTokenHeader(token) }
            token.sourceUrl?.takeIf { it.isNotBlank() }?.let { url ->
                item {
                    OutlinedButton(
                        onClick = {
                            try {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } catch (e: Exception) {
                                Toast.makeText(context, "Could not open X", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        content = ComposableSingletonsTokenDetailScreen.viewSourceLabel,
                    )
                }
            }
            if (!walletState.connected) {
                item { WalletConnectRoute(walletState, ::connect).Content() }
            } else {
                item {
                    CmnSectionHeader("Trade")
                    Text(
                        balance?.let { "Balance: ${formatCompact(it.sol)} SOL · ${formatCompact(it.tokenBalance)} ${token.symbol}" }
                            ?: "Balance: —",
                        modifier = Modifier.padding(top = 4.dp),
                        color = CmnTextSecondary,
                        fontSize = 13.sp,
                    )
                }
                item {
                    Row {
                        FilterChip(selected = buying, onClick = { buying = true }, label = { Text("Buy") })
                        Spacer(Modifier.width(8.dp))
                        FilterChip(selected = !buying, onClick = { buying = false }, label = { Text("Sell") })
                    }
                }
                item {
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if (buying) "Amount (SOL)" else "Amount (${token.symbol})") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                }
                item {
                    val received = if (buying) token.symbol else "SOL"
                    quote?.let {
                        Text("You receive ≈ ${it.outputAmount} $received", color = CmnTextPrimary, fontSize = 14.sp)
                        it.priceImpact?.let { impact ->
                            Text("Price impact $impact%", color = CmnTextTertiary, fontSize = 12.sp)
                        }
                    }
                    quoteError?.let { Text(it, color = CmnError, fontSize = 12.sp) }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = { amountValue?.let(::trade) },
                        enabled = amountValue != null && !trading,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = CmnPrimary, contentColor = CmnOnPrimary),
                    ) {
                        Text(if (trading) "Submitting" else "${if (buying) "Buy" else "Sell"} ${token.symbol}")
                    }
                }
                item(content = ComposableSingletonsTokenDetailScreen.quoteDisclaimer)
            }
            item { CmnSectionHeader("Recent trades") }
            val loaded = trades
            when {
                tradesError != null -> item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tradesError!!, color = CmnError, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        TextButton(
                            onClick = { tradesRevision++ },
                            content = ComposableSingletonsSharedUi.retryLabel,
                        )
                    }
                }
                loaded == null -> item { Text("Loading trades", color = CmnTextTertiary, fontSize = 13.sp) }
                loaded.isEmpty() -> item { Text("No recent trades", color = CmnTextTertiary, fontSize = 13.sp) }
                else -> items(loaded) { CmnTradeRow(it) }
            }
        }
    }

    tradeMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { tradeMessage = null },
            confirmButton = { TextButton(onClick = { tradeMessage = null }) { Text("OK") } },
            title = { Text(message.title) },
            text = { Text(message.message) },
        )
    }
}

@Composable
private fun CmnTokenHeader(token: TokenDetail) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CmnTokenAvatar(token.imageUrl, token.symbol, size = 40)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(token.symbol, color = CmnTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(token.name, color = CmnTextSecondary, fontSize = 14.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(cmnFormatPrice(token.priceUsd), color = CmnTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    CmnChangeChip(token.priceChange24h)
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CmnMetric("LIQ", cmnFormatUsdCompact(token.liquidityUsd), false)
                Spacer(Modifier.width(24.dp))
                CmnMetric("24H VOL", cmnFormatUsdCompact(token.volume24hUsd), false)
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                token.communityId?.let { CmnCommunityChip(it) }
                Spacer(Modifier.weight(1f))
                Text(token.mint.shortAddress(), color = CmnTextTertiary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

@Composable
private fun CmnTradeRow(trade: Trade) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            trade.type.uppercase(),
            color = if (trade.type.equals("sell", ignoreCase = true)) CmnNegative else CmnOnPrimaryContainer,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(48.dp),
        )
        Text(formatCompact(trade.amount), color = CmnTextPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(cmnFormatPrice(trade.price), color = CmnTextSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(trade.timestamp, color = CmnTextTertiary, fontSize = 12.sp)
    }
}
