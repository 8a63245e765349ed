/*
 * Holds the view a presenter calls back into; attachView must run before any call that uses it.
 */
package jp.co.welroro.data.presenter;

public class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }
}
