/*
 * Builds the home screen by inflating the bound layout and handing its root, together with the
 * shared saveMyPmcResponse string, to HomeViewModel.updateUIfromJson, which fills the widgets. The
 * binding lives only between onCreateView and onDestroyView.
 */
package com.bratavik.pmc2022_android_winter.ui.home

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bratavik.pmc2022_android_winter.databinding.FragmentHomeBinding
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel
    private var _binding: FragmentHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val model =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The JSON is read synchronously here, so whatever saveMyPmcResponse holds at view
        // creation is what is shown; an empty string leaves the layout's defaults.
        model.updateUIfromJson(saveMyPmcResponse, root)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
