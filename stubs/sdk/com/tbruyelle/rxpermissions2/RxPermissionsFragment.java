/*
 * Stands in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2.RxPermissionsFragment): the headless
 * fragment that asks for permissions and hands each answer to the request waiting for it.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import io.reactivex.ObservableEmitter;

/**
 * Each ask gets its own 16-bit request code, unlike the library's fixed 42, and its emitter gets
 * one all-granted answer.
 */
public class RxPermissionsFragment extends Fragment {

    private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
    private int nextRequestCode = 42;

    void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
        int requestCode = nextRequestCode++ & 0xffff;
        pending.put(requestCode, emitter);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ObservableEmitter<Boolean> emitter = pending.get(requestCode);
        if (emitter == null) return;
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        emitter.onNext(granted);
        emitter.onComplete();
    }
}
