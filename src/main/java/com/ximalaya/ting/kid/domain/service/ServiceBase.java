package com.ximalaya.ting.kid.domain.service;

/**
 * Shared Flag and Callback types used by the services' asynchronous calls.
 */
public interface ServiceBase {

    class Flag {
        private boolean done = false;

        /**
         * Reads under the Flag's own lock, so it can be polled from any thread.
         */
        public synchronized boolean isDone() {
            return done;
        }
    }

    interface Callback<T> {
        void onSuccess(T t);

        void onError(Throwable throwable);

        void onComplete();
    }

}
