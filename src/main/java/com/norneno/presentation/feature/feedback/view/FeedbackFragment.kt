package com.norneno.presentation.feature.feedback.view

import androidx.fragment.app.Fragment

/**
 * The feedback screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class FeedbackFragment : Fragment()
