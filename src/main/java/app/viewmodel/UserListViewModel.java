/*
 * Loads the locally stored users of the current user's city and publishes the list once the
 * background query finishes. The current user is left out unless admin is true.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class UserListViewModel extends ViewModel {

    public MutableLiveData<List<ParseUser>> users;

    public MutableLiveData<List<ParseUser>> loadUsers(boolean admin){
        users = new MutableLiveData<>();
        // The result goes to the holder this call returns, even if a later call replaced users.
        MutableLiveData<List<ParseUser>> result = users;
        ParseUser me = ParseUser.getCurrentUser();
        ParseQuery<ParseUser> getLocalUsers = ParseUser.getQuery();
        getLocalUsers.fromLocalDatastore();
        String city = me.getString("Ciudad");
        getLocalUsers.whereEqualTo("Ciudad", city);
        if (!admin) {
            // Filters by username, so the current user is excluded by name rather than by object.
            getLocalUsers.whereNotEqualTo("username", me.getUsername());
        }
        getLocalUsers.findInBackground((userList, parseException) -> {
            // On error the returned holder gets no value.
            if (parseException == null) {
                result.setValue(userList);
            }
        });
        return users;
    }

}
