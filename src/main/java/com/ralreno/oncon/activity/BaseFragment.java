package com.ralreno.oncon.activity;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
