package com.talvafen.commons.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.talvafen.commons.R
import com.talvafen.panther.sdk.feature.config.AndroidConfig

object BALDialogUtils {

    /**
     * The update dialog of the config (or a default text when it has none): "update" opens the
     * app's store page, "later" runs [onContinue].
     */
    fun showForceUpdateDialog(activity: Activity, androidConfig: AndroidConfig, onContinue: () -> Unit) {
        val updateDialog = androidConfig.updateDialog
        AlertDialog.Builder(activity)
            .setTitle(updateDialog?.title ?: activity.getString(R.string.updateTitle))
            .setMessage(updateDialog?.message ?: activity.getString(R.string.updateMessage))
            .setCancelable(false)
            .setPositiveButton(R.string.update) { _, _ ->
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                )
            }
            .setNegativeButton(R.string.later) { _, _ -> onContinue() }
            .show()
    }

    /** A dialog with one button, which runs [listener]; [positiveTextColor] gives it the accent colour. */
    fun showDialog(
        activity: Activity,
        title: String,
        message: String,
        positiveText: String,
        positiveTextColor: Boolean,
        listener: () -> Unit,
    ) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> listener() }
            .show()
        if (positiveTextColor) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(activity, R.color.balAccent))
        }
    }
}
