package com.norneno.presentation.feature.basket.view

import androidx.fragment.app.Fragment

/**
 * The basket screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class BasketFragment : Fragment()
