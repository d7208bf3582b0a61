/*
 * Base for screens: the locale is set from the stored language before onCreate, which then lays
 * out, injects route extras and builds the view. Each instance lazily keeps one PrefsHelper and
 * one non-cancellable loading dialog, plus a CompositeDisposable that onDestroy disposes after
 * hiding the dialog.
 */
package com.dalbemex.component.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalbemex.component.common.http.NetConst;
import com.dalbemex.component.common.util.LocaleUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of every screen: the layout from setLayout(), ARouter's @Autowired fields injected, then
 * setStatusBar() and initView(). Java, so that subclasses can both call setProgress(Boolean) and
 * write progress = ...
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Once this is disposed in onDestroy, anything added to it later is disposed at once.
     */
    public final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public Context mContext;

    private PrefsHelper prefsHelper;

    private ProgressDialog progressDialog;

    public abstract int setLayout();

    public abstract void initView();

    public void setStatusBar() {
    }

    /**
     * Runs before onCreate, when this activity has no context of its own yet, so the preferences
     * are opened through newBase.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language decides the locale of every screen
        super.attachBaseContext(LocaleUtils.INSTANCE.attachBaseContext(newBase, getPrefsHelper(newBase).getMLanguage()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(setLayout());
        // Must precede initView, which may read the injected @Autowired fields.
        ARouter.getInstance().inject(this);
        setStatusBar();
        initView();
    }

    public PrefsHelper getPrefsHelper() {
        return getPrefsHelper(this);
    }

    /**
     * The first caller's context builds the helper, in practice newBase from attachBaseContext,
     * which runs first; later calls reuse it whatever context they pass.
     */
    private PrefsHelper getPrefsHelper(Context context) {
        if (prefsHelper == null) {
            prefsHelper = new PrefsHelper(context.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE));
        }
        return prefsHelper;
    }

    public boolean isChinese() {
        // An unset, empty language is not Chinese, so getIntroUrl then appends the English suffix.
        return LocaleUtils.CHINESE.equals(getPrefsHelper().getMLanguage());
    }

    /**
     * The product introduction page in the stored language.
     */
    public String getIntroUrl() {
        return ZbtConst.H5_INTRO + (isChinese() ? NetConst.LANGUAGE_CHINESE : NetConst.LANGUAGE_ENGLISH);
    }

    /**
     * Shows or hides the loading dialog.
     */
    public void setProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            // Repeated show calls reuse the one dialog and never stack it.
            if (!progressDialog.isShowing()) progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean getProgress() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        // Hiding the dialog before the window goes away keeps it from leaking.
        setProgress(false);
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
