package com.norneno.presentation.feature.developerSettings

import androidx.appcompat.app.AppCompatActivity

/**
 * The developer settings screen of the side menu; MenuTypeItem uses its package as the screen's tag.
 */
class DeveloperSettingsActivity : AppCompatActivity()
