/*
 * Lists users with their name, username, phone and profile photo, and filters them by name. The
 * constructor copies the starting list into allUsers. Each query filters that copy and writes the
 * result back into the displayed users list in place. Tapping a row passes the ParseUser at that
 * displayed position to UserClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseUser;
import com.zensanix.supervisor.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> implements Filterable {

    public Context context;
    public List<ParseUser> users;
    /**
     * A copy taken in the constructor; the filter always searches this list, never the shown one.
     */
    public List<ParseUser> allUsers;
    public UserClickListener listener;

    public UserAdapter(List<ParseUser> users, UserClickListener listener, Context context) {
        this.users = users;
        this.listener = listener;
        this.allUsers = new ArrayList<>(users);
        this.context = context;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users, parent, false);
        return new UserViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.nameView.setText(users.get(position).getString("nombre"));
        // The username, not a separate field, fills the email view.
        holder.emailView.setText(users.get(position).getUsername());
        holder.phoneView.setText(users.get(position).getString("telefono"));
        // Users without a "foto" file skip the image load and show the default profile icon.
        if (users.get(position).getParseFile("foto") != null ) {
            // The profile icon shows while the photo loads and stays if the load fails.
            Glide.with(context)
                    .load(Objects.requireNonNull(users.get(position).getParseFile("foto")).getUrl())
                    .error(R.mipmap.ic_profile)
                    .placeholder(R.mipmap.ic_profile)
                    .into(holder.photoView);
        } else {
            // A recycled row drops the previous user's photo or pending load.
            Glide.with(context).clear(holder.photoView);
            // Recycled rows get the default icon explicitly so they never show the previous user's
            // photo.
            holder.photoView.setImageResource(R.mipmap.ic_profile);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            List<ParseUser> filteredLists = new ArrayList<>();

            // An empty query restores every user; a null constraint throws at toString.
            if (constraint.toString().isEmpty()) {
                filteredLists.addAll(allUsers);
            } else {
                // For example, the query " MAR" becomes "mar" and matches both "Mario" and "Omar".
                String cadena = constraint.toString().toLowerCase().trim();

                for (ParseUser user : allUsers) {
                    // A user without nombre makes requireNonNull throw and ends this filter pass.
                    if (Objects.requireNonNull(user.getString("nombre")).toLowerCase().contains(cadena)) {
                        filteredLists.add(user);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredLists;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and then refilling keeps the same list object the caller passed to the
            // constructor.
            users.clear();
            users.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView photoView;
        public TextView nameView, emailView, phoneView;
        public UserClickListener listener;

        public UserViewHolder(@NonNull View itemView, UserClickListener listener) {
            super(itemView);

            photoView = itemView.findViewById(R.id.imProfile);
            nameView = itemView.findViewById(R.id.tvNombre);
            emailView = itemView.findViewById(R.id.tvEmail);
            phoneView = itemView.findViewById(R.id.tvMovil);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the filtered list, so the selected user is the one on screen.
            listener.onUserSelected(users.get(getAdapterPosition()));
        }
    }

    public interface UserClickListener {
        void onUserSelected(ParseUser user);
    }
}
