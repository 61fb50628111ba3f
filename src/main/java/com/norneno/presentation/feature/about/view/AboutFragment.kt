package com.norneno.presentation.feature.about.view

import androidx.fragment.app.Fragment

/**
 * The about screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class AboutFragment : Fragment()
