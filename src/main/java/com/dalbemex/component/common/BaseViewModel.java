package com.dalbemex.component.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Loading state and error keys shared by every view model. Java, so that Kotlin callers can read
 * both errorData and getErrorData().
 */
public class BaseViewModel extends ViewModel {

    /**
     * Mutable only inside subclasses. getDataLoading and getErrorData hand out the same objects as
     * read-only LiveData.
     */
    protected final MutableLiveData<Boolean> _dataLoading = new MutableLiveData<>();

    protected final MutableLiveData<String> _errorData = new MutableLiveData<>();

    public LiveData<Boolean> getDataLoading() {
        return _dataLoading;
    }

    public LiveData<String> getErrorData() {
        return _errorData;
    }
}
