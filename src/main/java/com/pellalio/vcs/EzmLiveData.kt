package com.pellalio.vcs

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that may be set from any thread: off the main thread a set is posted, on it the
 * value is set at once (the media-call view model updates its LiveData from SDK callbacks).
 */
class EzmLiveData<T> : MutableLiveData<T>() {
    override fun setValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            super.postValue(value)
        }
    }
}
