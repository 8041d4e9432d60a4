/*
 * Shows a full-screen, transparent dialog that applies the promo code it displays and then closes.
 * The first tap on the apply button starts a background check of the code for the current
 * restaurant and switches the view to its applied state. After that, the same button, the close
 * icon or releasing the back key closes the dialog. Closing reports a result to the target
 * fragment before dismissing, and any exception on that path relaunches the app. isUserPressApply
 * is the only state, and it decides what the apply button does.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.IWLogs
import com.jalnetro.jalnetro.other.IWaiterApplication
import com.jalnetro.jalnetro.views.CustomTextView

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoyaltyFragment : DialogFragment() {

    /**
     * Stays false until the first apply tap, then stays true, so every later tap closes the dialog
     * instead of checking the code again.
     */
    private var isUserPressApply = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window animation is set here, after the dialog and its window exist, so it plays
        // when the dialog shows and hides.
        dialog.window!!.attributes.windowAnimations = R.style.LoyaltyAnimation
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key release is consumed, so one back press closes the dialog once;
                    // the down event returns false and is not consumed.
                    if (event.action == KeyEvent.ACTION_UP) {
                        closeLoyaltyDialog()
                        return@OnKeyListener true
                    }
                }
                false
            })
            val window = dialog.window
            // Set on each start so the dialog window fills the screen rather than wrapping its
            // content.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_loyalty, container, false)

        if (dialog != null) {
            // Makes the window background transparent so only the inflated layout is drawn, not
            // the default dialog frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        view!!.findViewById<ImageView>(R.id.closeIB).setOnClickListener { closeLoyaltyDialog() }

        view!!.findViewById<RelativeLayout>(R.id.applyContinueBtn).setOnClickListener {
            if (!isUserPressApply) {
                // The check is started before the promo code view is hidden, and its text is read
                // inside applyPromoCode. The flag and view swap below happen whether or not the
                // request later succeeds.
                applyPromoCode()

                isUserPressApply = true

                val promoApplyContinueTv = view!!.findViewById<CustomTextView>(R.id.promoApplyContinueTv)
                promoApplyContinueTv.text = getString(R.string.main_menu_dialog_continue)

                val promoCodeTv = view!!.findViewById<CustomTextView>(R.id.promoCodeTv)
                promoCodeTv.visibility = View.GONE

                val appliedInfoLl = view!!.findViewById<LinearLayout>(R.id.appliedInfoLl)
                appliedInfoLl.visibility = View.VISIBLE

            } else {
                closeLoyaltyDialog()
            }
        }
    }

    private fun closeLoyaltyDialog() {
        if (isAdded) {
            try {
                // sendResult runs before dismiss, so the target receives the result while the
                // dialog is still showing. A null target fragment throws at the !! in sendResult,
                // and that exception lands in the catch below.
                if (dialog != null && dialog.isShowing) {
                    sendResult(true)
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                recreateApp()
            }

        }
    }

    /*
     * Send parameter to the target fragment with result code
     */
    private fun sendResult(loyaltyIcon: Boolean) {
        val intent = Intent()
        intent.putExtra(LOYALTY_ICON, loyaltyIcon)
        // Needs a target fragment set by the caller; the code LOYALTY_RESULT_CODE and the
        // LOYALTY_ICON extra are what the target reads.
        targetFragment!!.onActivityResult(targetRequestCode, LOYALTY_RESULT_CODE, intent)
    }

    /**
     * Relaunches through the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP, after finishing
     * the hosting activity.
     */
    private fun recreateApp() {
        val packageManager = context!!.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context!!.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity!!.finish()
        startActivity(intent)
    }

    /*
     * Apply promo code: the backend checks the code the dialog shows for the current restaurant,
     * and the answer is kept for the basket's total and the order
     */
    private fun applyPromoCode() {
        val application = IWaiterApplication.getInstance()
        val promoCode = view!!.findViewById<CustomTextView>(R.id.promoCodeTv).text.toString()
        // Runs on the IO scheduler and delivers on the main thread. On success it stores the
        // response in IWaiterApplication.promoCodeResponse, which PriceUtils.calculateTotalInCents
        // reads; on failure it only logs, leaving any earlier response in place.
        NetworkService.getInstance(context).checkPromoCode(promoCode, application.restaurantBean.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> application.promoCodeResponse = response },
                        { e -> IWLogs.e(TAG, "Promo code not checked: " + e.message) })
    }

    companion object {

        const val LOYALTY_ICON = "Loyalty Icon"
        const val LOYALTY_RESULT_CODE = 911
        private const val TAG = "LoyaltyFragment"
    }
}
