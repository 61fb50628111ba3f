package com.norneno.presentation.feature.menu.view

import androidx.fragment.app.Fragment

/**
 * The menu screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class MenuFragment : Fragment()
