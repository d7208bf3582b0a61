/*
 * Base for fragments that inflates the layout once and reports visibility changes to subclasses.
 * Subclasses supply the layout id, initView and onFragmentVisibleChange, and onViewCreated calls
 * initView each time a view is created. The visibility flag from setUserVisibleHint is stored. If
 * it arrives before the view exists, onActivityCreated passes it on later. Subscriptions go in
 * mCompositeDisposable, which is cleared in onDestroyView.
 */
package com.dalbemex.zbt.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    val TAG: String by lazy { javaClass.simpleName }
    val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Built lazily on first access from the application's private preferences file, not from the
     * fragment's own context.
     */
    val prefsHelper: PrefsHelper by lazy {
        PrefsHelper(BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE))
    }

    protected var mContext: Context? = null
    /**
     * Kept after the view is destroyed, so onCreateView hands back the same view instead of
     * inflating a new one.
     */
    private var rootView: View? = null
    private var isFragmentVisible = false
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isFragmentVisible) {
            onFragmentVisibleChange(true)
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isFragmentVisible = isVisibleToUser
        // A hint that arrives before the view exists is only stored here, and onActivityCreated
        // delivers it later.
        if (rootView == null) {
            return
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(true)
        } else {
            onFragmentVisibleChange(false)
        }


    }

    //进行数据加载
    abstract fun onFragmentVisibleChange(isVisible: Boolean)
    abstract fun initView()
    abstract fun getLayoutResource(): Int

    /**
     * Subscriptions end with the view. The CompositeDisposable is cleared, not disposed, so a
     * recreated view can add its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
    }
}
