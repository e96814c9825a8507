package com.bratavik.pmc2022_android_winter.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bratavik.pmc2022_android_winter.databinding.FragmentLoginBinding
import com.bratavik.pmc2022_android_winter.viewModelLogin

class LoginFragment : Fragment() {

    private var _binding: FragmentLoginBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // doLogin reads UserName and Password from the view it gets and navigates from it, so it
        // gets the whole screen, not the button.
        binding.loginButton.setOnClickListener {
            viewModelLogin.doLogin(root)
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
