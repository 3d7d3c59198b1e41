package com.valtavio.consumer.features.shared.views.listrowviews;

/**
 * A view that shows one item of data and can be given another.
 */
public interface UpdatableView<T> {
    T getData();

    void update(T data);
}
