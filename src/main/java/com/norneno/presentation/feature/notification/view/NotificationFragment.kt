package com.norneno.presentation.feature.notification.view

import androidx.fragment.app.Fragment

/**
 * The notifications screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class NotificationFragment : Fragment()
