package b.p;

import androidx.lifecycle.Observer;

/** Observer under the name the app's files use: a(T) receives each change. */
public interface r<T> extends Observer<T> {

    void a(T t);

    @Override
    default void onChanged(T t) {
        a(t);
    }
}
