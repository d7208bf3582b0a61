/*
 * Declares a ViewModel subclass with no state or behavior.
 */
package com.dalbemex.zbt.ui.splash

import androidx.lifecycle.ViewModel

class LoadViewModel : ViewModel()
