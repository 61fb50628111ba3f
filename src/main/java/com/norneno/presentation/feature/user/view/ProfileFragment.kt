package com.norneno.presentation.feature.user.view

import androidx.fragment.app.Fragment

/**
 * The profile screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class ProfileFragment : Fragment()
