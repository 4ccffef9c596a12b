package app.viewmodel;

import b.p.q;
import b.p.y;

/**
 * Holds a single Boolean flag that is shared through this view model.
 */
public class FlagViewModel extends y {

    public q<Boolean> flag = new q<>();

    public void setFlag(Boolean flag) {
        this.flag.i(flag);
    }


}
