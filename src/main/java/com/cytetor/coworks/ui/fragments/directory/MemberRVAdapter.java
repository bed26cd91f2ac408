/*
 * Shows UserThicck members as cards with a name, a title line, their first team and a photo, lets
 * the user search them, and opens a member's detail screen on tap. users is the displayed list and
 * usersCopy the search source. filter rebuilds users from usersCopy, which only setListForFilter
 * fills, while add and addAll append to users alone. Holders share the users list, so a click
 * serializes the member at the current position with Gson into the "MEMBER" bundle entry.
 */
package com.cytetor.coworks.ui.fragments.directory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.UserThicck;
import com.cytetor.coworks.util.listeners.OnItemClickedListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MemberRVAdapter extends RecyclerView.Adapter<MemberRVAdapter.MemberDirectoryRVHolder> {
    private final Context context;
    private final OnItemClickedListener mListener;
    private final List<UserThicck> users;
    /**
     * Search source, filled only by setListForFilter; add and addAll never reach it.
     */
    private final List<UserThicck> usersCopy;
    private final CampusesItem currentCampus;
    private final Gson gson;
    private final int primaryColor;

    public MemberRVAdapter(Context context, OnItemClickedListener listener, CampusesItem currentCampus, Gson gson, int primaryColor) {
        users = new ArrayList<>();
        this.context = context;
        this.mListener = listener;
        this.usersCopy = new ArrayList<>();
        // users was just created empty, so usersCopy starts empty too, and a non-empty filter
        // before setListForFilter yields an empty list.
        this.usersCopy.addAll(users);
        this.currentCampus = currentCampus;
        this.gson = gson;
        this.primaryColor = primaryColor;
    }

    @Override
    public MemberDirectoryRVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user, null);
        return new MemberDirectoryRVHolder(view,context, users,mListener,gson);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberDirectoryRVHolder holder, int position) {
        UserThicck user = users.get(position);
        // A null entry binds nothing, so a recycled holder keeps the texts and photo it showed
        // before.
        if (user != null) {
            holder.cardPersonName.setText(user.getFirstName() + " " + user.getLastName());
            // A null or empty title falls back to the campus name plus a role. Type "admin" or
            // "MANAGER" at campus "Harbor" gives "Harbor Manager", and any other type gives
            // "Harbor Member". This branch needs a non-null type and currentCampus.
            if (user.getTitle() == null || user.getTitle().equals("")){
                if (user.getType().equalsIgnoreCase("Manager") || user.getType().equalsIgnoreCase("Admin")){
                    holder.cardPersonTitle.setText(currentCampus.getName() + " Manager");
                } else {
                    holder.cardPersonTitle.setText(currentCampus.getName() + " Member");
                }
            } else {
                holder.cardPersonTitle.setText(user.getTitle());
            }
            // Only the first team is shown, prefixed "@ ". A member without a team shows none.
            if (user.getTeams() != null && user.getTeams().size() > 0) {
            holder.cardCompanyName.setText("@ " + user.getTeams().get(0).getName());
            } else {
                holder.cardCompanyName.setText("");
            }
            holder.cardPersonPhoto.setBorderColor(this.primaryColor);
            // Uses the full-size file URL, not the medium URL used on team cards.
            if (user.getUserPhoto() != null && user.getUserPhoto().getFileUrl() != null) {
                Picasso.get().load(user.getUserPhoto().getFileUrl()).placeholder(R.drawable.otto_black_white).into(holder.cardPersonPhoto);
            }else {
                Picasso.get().load(R.drawable.otto_black_white).into(holder.cardPersonPhoto);
            }

        }
    }

    /**
     * The argument is cast to ArrayList; a List of another class throws ClassCastException.
     */
    public void setListForFilter(List<?> arrayList) {
        usersCopy.clear();
        usersCopy.addAll((ArrayList<UserThicck>)arrayList);
    }


    public void filter(final String text){
        users.clear();
        if(text.isEmpty()){
            users.addAll(usersCopy);
        } else{
            String filterPattern = text.toLowerCase();

            for (UserThicck item : usersCopy) {
                // A user is kept if any one field contains the lowercased query. The joined "first
                // last" clause lets a query span both names: "ann sm" matches Ann Smith, although
                // neither name alone contains it. Email and type are searched too, though neither
                // is shown on the card.
                if (
                        (item.getFirstName() != null && item.getFirstName().toLowerCase().contains(filterPattern)) ||
                                (item.getLastName() != null && item.getLastName().toLowerCase().contains(filterPattern)) ||
                                (item.getLastName() != null && item.getFirstName() != null &&  (item.getFirstName() + " " + item.getLastName()).toLowerCase().contains(filterPattern) ) ||
                                (item.getTitle() != null && item.getTitle().toLowerCase().contains(filterPattern)) ||
                                (item.getEmail() != null && item.getEmail().toLowerCase().contains(filterPattern) ||
                                        (item.getType() != null && item.getType().toLowerCase().contains(filterPattern))
                                )
                ) {
                    users.add(item);
                }
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void addAll(List<UserThicck> newUsers) {
        for (UserThicck user : newUsers) {
            add(user);
        }
    }

    /**
     * No notification is sent; a later filter, add or notifyDataSetChanged call is needed for the
     * view to match.
     */
    public void clear() {
        users.clear();
    }

    public void add(UserThicck item) {
        users.add(item);
        // Signals only the new last row, so appending leaves existing rows bound instead of
        // refreshing all of them.
        notifyItemInserted(users.size()-1);
    }

    /**
     * Holds a reference to the adapter's users list, so positions resolve against its current
     * contents.
     */
    public class MemberDirectoryRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final List<UserThicck> userList;
        private final OnItemClickedListener onItemClickedListener;
        private final Gson gson;

        TextView cardPersonName;
        TextView cardPersonTitle;
        CircularImageView cardPersonPhoto;
        TextView cardCompanyName;

        public MemberDirectoryRVHolder(View itemView, Context context, List<UserThicck> users, OnItemClickedListener listener, Gson gson) {
            super(itemView);
            this.userList = users;
            this.onItemClickedListener = listener;
            if(users == null){
                Timber.e("List was empty!");
            }
            itemView.setOnClickListener(this);

            cardPersonName = itemView.findViewById(R.id.name);
            cardPersonTitle = itemView.findViewById(R.id.eventTimeSummary);
            cardPersonPhoto = itemView.findViewById(R.id.profilePicture);
            cardCompanyName = itemView.findViewById(R.id.member_company_name);
            this.gson = gson;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            onItemClickedListener.onItemClicked();
            int position = getAdapterPosition();
            // Navigation happens only for a bound position; at -1 the tap still notifies the
            // listener but goes nowhere.
            if (position >= 0) {
                bundle.putString("MEMBER", gson.toJson(userList.get(position)));
                Navigation.findNavController(view).navigate(R.id.action_directoryBaseFragment_to_memberDetailFragment, bundle);
            }
        }
    }
}
