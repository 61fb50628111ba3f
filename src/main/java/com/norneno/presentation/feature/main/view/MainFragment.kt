package com.norneno.presentation.feature.main.view

import androidx.fragment.app.Fragment

/**
 * The main screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class MainFragment : Fragment()
