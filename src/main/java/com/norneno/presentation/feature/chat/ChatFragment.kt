package com.norneno.presentation.feature.chat

import androidx.fragment.app.Fragment

/**
 * The chat screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class ChatFragment : Fragment()
