package com.pelreno.lemuroid.app.utils.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pelreno.lemuroid.R

/**
 * Asks the user to install the app named by the remote config; its button calls the listener.
 */
class DialogReInstall : DialogFragment() {

    private var onClick: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.reinstall_message)
            .setPositiveButton(R.string.reinstall_button) { _, _ -> onClick?.invoke() }
            .create()

    fun setOnClickListener(onClick: () -> Unit) {
        this.onClick = onClick
    }

    fun show(fragmentManager: FragmentManager) {
        // Skipped while already added, so repeated calls never add this fragment twice.
        if (isAdded.not()) showNow(fragmentManager, TAG)
    }

    companion object {
        private const val TAG = "DialogReInstall"
    }
}
