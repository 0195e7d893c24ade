// Stand-in for Android-Binding's Observable (not served here): a value that a layout binds to.
package gueei.binding;

public class Observable<T> {

    private T value;

    public Observable(Class<T> type) {
    }

    public void set(T newValue) {
        value = newValue;
    }

    public T get() {
        return value;
    }
}
