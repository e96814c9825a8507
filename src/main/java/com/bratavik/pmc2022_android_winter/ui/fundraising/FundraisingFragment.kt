/*
 * Displays the fundraising screen through view binding: onCreateView inflates the layout, gets a
 * fragment-scoped FundraisingViewModel and mirrors its text LiveData into a TextView, and
 * onDestroyView drops the binding so the view can be freed.
 */
package com.bratavik.pmc2022_android_winter.ui.fundraising

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bratavik.pmc2022_android_winter.databinding.FragmentFundraisingBinding

class FundraisingFragment : Fragment() {

    private lateinit var fundraisingViewModel: FundraisingViewModel
    private var _binding: FragmentFundraisingBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fundraisingViewModel =
            ViewModelProvider(this).get(FundraisingViewModel::class.java)

        _binding = FragmentFundraisingBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val textView: TextView = binding.text
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // callback never touches a released TextView.
        fundraisingViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws until onCreateView runs again.
        _binding = null
    }
}
