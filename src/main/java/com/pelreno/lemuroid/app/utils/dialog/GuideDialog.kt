/*
 * A non-cancelable guide-prompt DialogFragment with a fixed message and two buttons.
 * show(FragmentManager) adds it only when it isn't already added. It does so through an override
 * of show that sets the base class's shown flags by reflection and commits the transaction
 * immediately. The window layout, background and cancel rules are applied in onStart. The buttons
 * are wired in onViewCreated, which runs after onCreateView has set the binding.
 */
package com.pelreno.lemuroid.app.utils.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.DialogRequestGuideBinding

class GuideDialog : DialogFragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: DialogRequestGuideBinding

    private var onClickGuide: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogRequestGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Sets DialogFragment's private shown state by reflection so the transaction can allow state loss
        val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
        dismissed.isAccessible = true
        dismissed.setBoolean(this, false)
        val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
        shown.isAccessible = true
        shown.setBoolean(this, true)
        // Committed now, so isAdded is true at once. Allowing state loss lets this run after
        // onSaveInstanceState without throwing, but the add may not survive a state restore.
        manager.beginTransaction()
            .add(this, tag)
            .commitNowAllowingStateLoss()
    }

    fun show(frgManager: FragmentManager) {
        // The isAdded guard stops a second call from adding the same fragment again. The immediate
        // commit makes isAdded true before this returns.
        if (isAdded.not()) show(frgManager, TAG)
    }

    fun setOnClickExitListener(onClickGuide: () -> Unit) {
        this.onClickGuide = onClickGuide
    }

    private fun safeDismiss() {
        // Skips dismiss when the fragment isn't attached to a manager.
        if (isAdded) {
            dismiss()
        }
    }

    private fun initView() {
        binding.apply {
            btnCancel.isSelected = true
            btnExit.isSelected = true
            // Dismisses first, then calls the listener, which is null if none was set.
            btnExit.safeClickListener {
                safeDismiss()
                onClickGuide?.invoke()
            }
            btnCancel.safeClickListener {
                safeDismiss()
            }
            // The message text is set from resources each time the view is created.
            tvMessage.text = resources.getString(R.string.guide_message)
        }

    }

    companion object {
        private const val TAG = "GuideAppDialog"
    }

}
