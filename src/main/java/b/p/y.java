package b.p;

import androidx.lifecycle.ViewModel;

/** ViewModel under the name the app's files use. */
public abstract class y extends ViewModel {
}
