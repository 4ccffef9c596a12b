/*
 * Lists users in a RecyclerView and opens a calendar screen for the user that is tapped.
 * onCreateView builds the views with an empty adapter, and onActivityCreated then observes the
 * ViewModel's loadUsers(true) result, swapping in a filled adapter. The first time the list
 * reaches its bottom, a Parse query fetches users from the current user's city and hands them to
 * onUsersFetched, which writes them into the ViewModel's users value. onActivityCreated relies on
 * the fields that onCreateView set.
 */
package com.zensanix.supervisor;

import androidx.navigation.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import app.adapters.UserAdapter;
import app.viewmodel.UserListViewModel;

import common.util.Utils;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class RuteroFragment extends Fragment implements UserAdapter.UserClickListener{
    public RecyclerView recyclerView;
    public Context context;
    public UserAdapter adapter;

    public UserListViewModel userViewModel;

    public View rootView;
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userViewModel = new ViewModelProvider(this).get(UserListViewModel.class);
        // Observing with the view lifecycle owner stops deliveries once the fragment's view is
        // destroyed.
        userViewModel.loadUsers(true).observe(getViewLifecycleOwner(), this::onUsersLoaded);

    }

    public void onUsersLoaded(List<ParseUser> parseUsers) {
        // The spinner is hidden on every delivery, but a null or empty list keeps the current
        // adapter instead of replacing it.
        progressBar.setVisibility(View.GONE);
        if(parseUsers != null && !parseUsers.isEmpty()) {
            adapter = new UserAdapter(parseUsers, this, context);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Only a successful result is passed on. When an exception is given, the users are ignored.
     * The progress bar is then hidden and the error shown.
     */
    public void onUsersFetched(List<ParseUser> users, ParseException e) {
        if (e == null) {
            // On success, the spinner shown by the scroll listener is not hidden here; only the
            // ViewModel value changes.
            userViewModel.users.setValue(users);
        } else {
            progressBar.setVisibility(View.GONE);
            Utils.showToast(context, e.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.rvUsers);
        progressBar = rootView.findViewById(R.id.progressUsuarios);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        List<ParseUser> users = new ArrayList<>();
        adapter = new UserAdapter(users, this, context);
        recyclerView.setAdapter(adapter);
        // Runs at most once: when the list cannot scroll further down, it starts the city query
        // and removes itself, so later scrolling sends no more queries.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) { //if recyclerview reaches bottom of screen
                    progressBar.setVisibility(View.VISIBLE);
                    ParseObject user = ParseUser.getCurrentUser();
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    String ciudad = user.getString("Ciudad");
                    // Matches users whose Ciudad equals the current user's, and findInBackground
                    // hands the list or an exception to onUsersFetched.
                    query.whereEqualTo("Ciudad", ciudad);
                    query.findInBackground(RuteroFragment.this::onUsersFetched);
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and clears the view fields so they no longer hold the destroyed
        // view tree.
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
    }

    @Override
    public void onUserSelected(ParseUser user) {
        Bundle args = new Bundle();
        // The user travels as a Parcelable under the key "user" in the navigation arguments for
        // the calendar destination.
        args.putParcelable("user", user);
        Navigation.findNavController(rootView).navigate(R.id.action_ruteroFragment_to_calendarFragment, args, null);
    }


}
