// Stand-in for RxLife's ObservableLife (com.rxjava.rxlife, not served): subscribing ties the
// subscription to a LifecycleOwner, which disposes it on ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Subscribing wraps the observer in LifeObserver, which watches the owner's lifecycle and disposes
 * the upstream on ON_DESTROY, or at once if the owner is already destroyed; after disposal, an
 * error or completion, no further events pass on. The Consumer form disposes and routes to onError
 * when onNext throws, and ignores completion.
 */
public final class ObservableLife<T> {

  private final Observable<T> upstream;
  private final LifecycleOwner owner;

  ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
    this.upstream = upstream;
    this.owner = owner;
  }

  public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
    DisposableObserver<T> observer = new DisposableObserver<T>() {
      @Override
      public void onNext(T t) {
        try {
          onNext.accept(t);
        } catch (Throwable e) {
          dispose();
          onError(e);
        }
      }

      @Override
      public void onError(Throwable e) {
        try {
          onError.accept(e);
        } catch (Throwable inner) {
          RxJavaPlugins.onError(inner);
        }
      }

      @Override
      public void onComplete() {
      }
    };
    subscribe(observer);
    return observer;
  }

  public void subscribe(Observer<? super T> observer) {
    upstream.subscribe(new LifeObserver<>(observer, owner));
  }

  /** Passes events on until the owner is destroyed; subscribed and disposed on the main thread. */
  private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

    private final Observer<? super T> downstream;
    private final LifecycleOwner owner;
    private Disposable upstream;
    private volatile boolean disposed;

    LifeObserver(Observer<? super T> downstream, LifecycleOwner owner) {
      this.downstream = downstream;
      this.owner = owner;
    }

    @Override
    public void onSubscribe(Disposable d) {
      upstream = d;
      downstream.onSubscribe(this);
      if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
        dispose();
      } else {
        owner.getLifecycle().addObserver(this);
      }
    }

    @Override
    public void onNext(T t) {
      if (!disposed) {
        downstream.onNext(t);
      }
    }

    @Override
    public void onError(Throwable e) {
      if (!disposed) {
        disposed = true;
        owner.getLifecycle().removeObserver(this);
        downstream.onError(e);
      }
    }

    @Override
    public void onComplete() {
      if (!disposed) {
        disposed = true;
        owner.getLifecycle().removeObserver(this);
        downstream.onComplete();
      }
    }

    @Override
    public void dispose() {
      if (!disposed) {
        disposed = true;
        upstream.dispose();
        owner.getLifecycle().removeObserver(this);
      }
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
      if (event == Lifecycle.Event.ON_DESTROY) {
        dispose();
      }
    }
  }
}
