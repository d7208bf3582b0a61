package com.dalbemex.component.common.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The screen's own instance of the view model, created on first use.
 */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(cls: Class<T>): T = obtainViewModel(this, cls)

/**
 * NewInstanceFactory needs a public no-argument constructor; the instance lasts as long as the
 * activity, across configuration changes.
 */
fun <T : ViewModel> obtainViewModel(activity: FragmentActivity, cls: Class<T>): T =
    ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(cls)

/**
 * Scoped to the fragment, so each fragment keeps its own instance.
 */
fun <T : ViewModel> Fragment.obtainViewModel(cls: Class<T>): T =
    ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(cls)
