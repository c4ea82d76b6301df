/*
 * Opens a fixed privacy web page with an ACTION_VIEW intent when invoked.
 */
package com.fenvador.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope

internal class PrivacyLinkAction(
    private val thisColumn: ColumnScope,
    private val ctx: Context,
) : () -> Unit by {
    /**
     * Any failure from startActivity, such as no app to handle the link, is swallowed here.
     */
    runCatching {
        ctx.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://monitor.example/privacy"),
            ),
        )
    }
}
