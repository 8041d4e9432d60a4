/*
 * Shows a support message with a country-specific phone number and opens the dialer with that
 * number when the text is tapped. The numbers come from Firebase Remote Config, which is set up
 * with in-app defaults when the view is built. No fetch is started here. initCancellationView
 * stores the restaurant and sets the text. The click handler reads the same stored restaurant, so
 * the text and the dialled number match.
 */
package com.jalnetro.jalnetro.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.other.isEnglandRest
import com.jalnetro.jalnetro.other.isGermanRestaurant
import com.jalnetro.jalnetro.other.isIrelandRest

/**
 * Only the two-argument constructor exists, so the view must be inflated from XML or built with an
 * AttributeSet.
 */
class CustomCancellationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var cancellationInfoTv: CustomTextView
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Stays null until initCancellationView runs.
     */
    private var restaurantBean: RestaurantBean? = null

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.custom_cancellation_view, this)
        cancellationInfoTv = findViewById(R.id.cancellation_info_tv)
        // Must run before initCancellationView, which reads the lateinit remoteConfig and would
        // throw if it were unset.
        initFirebaseRemoteConfig()
        cancellationInfoTv.setOnClickListener {
            // The dialled number is the one shown: that of the restaurant passed to
            // initCancellationView.
            val supportNumber = getSupportNumber(restaurantBean, remoteConfig)
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", supportNumber, null))
            // Starts the dialer only when some activity handles ACTION_DIAL, so a device without a
            // dialer does nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context!!.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    private fun initFirebaseRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettings(configSettings)
        // getString returns these XML defaults until fetched values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
    }

    fun initCancellationView(restaurantBean: RestaurantBean?, isCanceledOrRefunded: Boolean) {
        this.restaurantBean = restaurantBean
        cancellationInfoTv.text = getCancellationInfoText(context, restaurantBean, isCanceledOrRefunded)
    }

    private fun getCancellationInfoText(
        context: Context,
        restaurantBean: RestaurantBean?,
        isCanceledOrRefunded: Boolean
    ): String {
        // Both branches insert the same number and differ only in the string resource around it.
        return if (isCanceledOrRefunded) {
            context.getString(
                R.string.for_info_regarding_cancellation_call,
                getSupportNumber(restaurantBean, remoteConfig)
            )
        } else {
            context.getString(
                R.string.to_cancel_change_order_call,
                getSupportNumber(restaurantBean, remoteConfig)
            )
        }
    }

    companion object {

        private const val DANISH_REMOTE_CONFIG_KEY = "danish_support_phone"
        private const val UK_REMOTE_CONFIG_KEY = "english_support_phone"
        private const val DE_REMOTE_CONFIG_KEY = "german_support_phone"
        private const val IE_REMOTE_CONFIG_KEY = "irish_support_phone"

        // Picks the support phone by the restaurant's country; Danish is the fallback
        fun getSupportNumber(
            restaurantBean: RestaurantBean?,
            remoteConfig: FirebaseRemoteConfig?
        ): String? {
            // The first matching country check wins, and the Danish key is used when none match. A
            // null remoteConfig gives a null number.
            return when {
                isGermanRestaurant(restaurantBean) -> remoteConfig?.getString(
                    DE_REMOTE_CONFIG_KEY
                )
                isIrelandRest(restaurantBean) -> remoteConfig?.getString(IE_REMOTE_CONFIG_KEY)
                isEnglandRest(restaurantBean) -> remoteConfig?.getString(UK_REMOTE_CONFIG_KEY)
                else -> remoteConfig?.getString(DANISH_REMOTE_CONFIG_KEY)
            }
        }
    }
}
