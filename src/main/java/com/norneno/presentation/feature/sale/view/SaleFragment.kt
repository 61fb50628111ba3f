package com.norneno.presentation.feature.sale.view

import androidx.fragment.app.Fragment

/**
 * The sales screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class SaleFragment : Fragment()
