/*
 * Shares one Boolean flag; setFlag posts it, so it may be called from any thread.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FlagViewModel extends ViewModel {

    public MutableLiveData<Boolean> flag = new MutableLiveData<>();

    public void setFlag(Boolean flag) {
        this.flag.postValue(flag);
    }


}
