// Stand-in for RxLife (com.rxjava.rxlife, not served): RxLife.toMain(owner) turns an Observable into
// an ObservableLife that delivers on the Android main thread and is disposed when the owner is
// destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxLife {

  static final Scheduler MAIN = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

  public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
    return upstream -> new ObservableLife<>(upstream.observeOn(MAIN), owner);
  }
}
