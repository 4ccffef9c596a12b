package app.viewmodel;

import b.p.q;
import b.p.y;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class UserListViewModel extends y {

    public q<List<ParseUser>> users;

    /**
     * Each call creates a new users holder, so holders returned earlier receive nothing from this
     * call.
     */
    public q<List<ParseUser>> loadUsers(boolean admin){
        users = new q<>();
        // The result goes to the holder this call returns, even if a later call replaced users.
        q<List<ParseUser>> result = users;
        ParseUser me = ParseUser.getCurrentUser();
        ParseQuery<ParseUser> getLocalUsers = ParseUser.getQuery();
        // Reads only the local datastore, limited to users in the current user's Ciudad.
        getLocalUsers.fromLocalDatastore();
        String city = me.getString("Ciudad");
        getLocalUsers.whereEqualTo("Ciudad", city);
        // Admins see themselves too; everyone else gets all users in the city except their own
        // username.
        if (!admin) {
            getLocalUsers.whereNotEqualTo("username", me.getUsername());
        }
        getLocalUsers.findInBackground((userList, parseException) -> {
            if (parseException == null) {
                result.j(userList);
            }
        });
        return users;
    }

}
