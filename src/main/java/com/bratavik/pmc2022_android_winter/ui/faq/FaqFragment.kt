/*
 * Shows the FAQ screen: it inflates a static layout, then, once the activity is created, gets a
 * fragment-scoped FaqViewModel and hands it the inflated view to fill the page.
 */
package com.bratavik.pmc2022_android_winter.ui.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bratavik.pmc2022_android_winter.R

class FaqFragment : Fragment() {

    companion object {
        fun newInstance() = FaqFragment()
    }

    private lateinit var viewModel: FaqViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FaqViewModel::class.java)

        // The view exists by now because onCreateView returned it; the null check just skips
        // loading if it does not.
        getView()?.let { viewModel.doViewWebView(it) }
    }

}
