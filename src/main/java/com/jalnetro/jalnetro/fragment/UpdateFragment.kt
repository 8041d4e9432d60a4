/*
 * Shows the update prompt screen. Creating the view clears isNeedMakeUpdateRequest, and a forced
 * update hides the continue option. Continue or back returns to fragment 0 when the update is
 * optional. When it is forced, they set the request flag again and finish the activity.
 */
package com.jalnetro.jalnetro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener

class UpdateFragment : BaseFragment(), OnBackButtonPressedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cleared as soon as this screen is built; only the forced-update exit below sets it back
        // to true.
        application.isNeedMakeUpdateRequest = false
        val rootView = inflater.inflate(R.layout.update_fragment_layout, container, false)
        val linkTv = rootView.findViewById<TextView>(R.id.update_fragment_link_tv)
        val continueTv = rootView.findViewById<TextView>(R.id.update_fragment_continue_tv)

        if (application.isNeedForceUpdate) {
            continueTv.visibility = View.GONE
        }

        // openLink is inherited from BaseFragment and is given a fixed URL.
        linkTv.setOnClickListener { openLink("https://play.google.com/store/apps/details?id=com.example.orderapp&hl=en") }
        continueTv.setOnClickListener { onBackButtonPressed() }

        return rootView
    }

    /**
     * Continue and the back button share this path, so both behave the same way in each update
     * mode.
     */
    override fun onBackButtonPressed() {
        if (!application.isNeedForceUpdate) {
            mainActivity!!.selectFragment(0)
        } else {
            application.isNeedMakeUpdateRequest = true
            if (mainActivity != null) {
                mainActivity!!.finish()
            }
        }
    }

    companion object {

        fun newInstance(): UpdateFragment {
            val fragment = UpdateFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
