package store;

import androidx.lifecycle.MutableLiveData;

/**
 * One value of the settings store: a MutableLiveData that the settings screen also reads with e()
 * and get(), and sets with j(value).
 */
public class LiveValue<T> extends MutableLiveData<T> {
    public LiveValue(T value) {
        super(value);
    }

    public T e() {
        return getValue();
    }

    public T get() {
        return getValue();
    }

    public void j(T value) {
        setValue(value);
    }
}
