package com.norneno.presentation.feature.history.view

import androidx.fragment.app.Fragment

/**
 * The order history screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class OrderHistoryFragment : Fragment()
