package com.norneno.presentation.feature.settings.view

import androidx.fragment.app.Fragment

/**
 * The settings screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class SettingsFragment : Fragment()
