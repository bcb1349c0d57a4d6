/*
 * Base presenter that keeps the view given to its constructor for getView() and offers empty
 * lifecycle hooks that subclasses may override. Subclasses must supply a Context.
 */
package com.cyranor.camera.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BasePresenter<T> {

    private T view;

    public BasePresenter(T view) {
        this.view = view;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public T getView() {
        return view;
    }

    @NonNull
    public abstract Context getContext();

}
