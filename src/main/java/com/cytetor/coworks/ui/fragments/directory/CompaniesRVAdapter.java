/*
 * Shows Team records as cards, lets the user filter them and opens a team's detail screen on tap.
 * Two lists drive it. teams is what the RecyclerView displays. teamsCopy is the source that filter
 * rebuilds teams from, and only setListForFilter fills it. add and addAll append to teams alone,
 * so filtering works only after the full list has been handed to setListForFilter. Each holder
 * keeps a reference to teams itself, so a click reads the team at the current position and
 * serializes it with the adapter's Gson into the navigation bundle.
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
import com.cytetor.coworks.data.models.api.coworks.Team;
import com.cytetor.coworks.util.listeners.OnItemClickedListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CompaniesRVAdapter extends RecyclerView.Adapter<CompaniesRVAdapter.CompanyDirectoryRVHolder> {
    private final Context context;
    private final  OnItemClickedListener mListener;
    /**
     * Displayed list; the holders index into this same object, so filter and add change what a
     * click resolves to.
     */
    private final List<Team> teams = new ArrayList<>();
    /**
     * Filter source; add and addAll never touch it, and only setListForFilter refills it.
     */
    private final List<Team> teamsCopy;
    private final int primaryColor;
    private final Gson gson;

    public CompaniesRVAdapter(Context context, OnItemClickedListener listener, Gson gson, int primaryColor) {
        this.context = context;
        this.mListener = listener;
        this.primaryColor = primaryColor;
        this.teamsCopy = new ArrayList<>();
        // teams is still empty here, so teamsCopy starts empty and any non-empty filter before
        // setListForFilter shows nothing.
        this.teamsCopy.addAll(teams);
        this.gson = gson;
    }

    @NonNull
    @Override
    public CompanyDirectoryRVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user, null);
        return new CompanyDirectoryRVHolder(view,context,teams,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyDirectoryRVHolder holder, int position) {
        holder.cardPersonName.setText(teams.get(position).getName());
        String description = teams.get(position).getDescription();
        // Only descriptions over 40 characters are cut: a 50-character text becomes its first 40
        // characters plus "...", 43 in all.
        if (description != null && description.length() > 40){
            description = description.substring(0, 40) + "...";
        }
        holder.cardPersonTitle.setText(description);
        holder.cardPersonPhoto.setBorderColor(this.primaryColor);
        // The photo and its medium URL must both be present; otherwise the fixed drawable is
        // loaded, which also replaces any image left on a recycled holder.
        if (teams.get(position).getTeamPhoto() != null && teams.get(position).getTeamPhoto().getMediumFileUrl() != null) {
            Picasso.get().load(teams.get(position).getTeamPhoto().getMediumFileUrl()).placeholder(R.drawable.ic_profile_placeholder).into(holder.cardPersonPhoto);
        }else {
            Picasso.get().load(R.drawable.otto_black_white).into(holder.cardPersonPhoto);
        }
    }

    /**
     * The argument is cast to ArrayList, so a List of another class throws ClassCastException
     * here.
     */
    public void setListForFilter(List<?> arrayList) {
        teamsCopy.clear();
        teamsCopy.addAll((ArrayList<Team>)arrayList);
    }

    public void filter(final String text){
        teams.clear();
        // Empty text restores every team held in the copy.
        if(text.isEmpty()){
            teams.addAll(teamsCopy);
        } else{
            String filterPattern = text.toLowerCase();

            for (Team item : teamsCopy) {
                // Case-insensitive substring match on name or description; a null field never
                // matches. For "lab", a team named "Blue Lab" matches, and so does one whose
                // description contains "Labels".
                if (item.getName() != null && item.getName().toLowerCase().contains(filterPattern) ||
                        (item.getDescription() != null && item.getDescription().toLowerCase().contains(filterPattern))) {
                    teams.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    public void addAll(List<Team> newTeams) {
        for (Team team : newTeams) {
            add(team);
        }
    }

    /**
     * Sends no change notification; the view catches up at the next add or filter.
     */
    public void clear() {
        teams.clear();
    }

    /**
     * Refreshes the whole list for each item, so addAll of n teams triggers n full refreshes.
     */
    public void add(Team item) {
        teams.add(item);
        notifyDataSetChanged();
    }

    public class CompanyDirectoryRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Context context;
        private final OnItemClickedListener mListener;
        private final List<Team> teamList;

        TextView cardPersonName;
        TextView cardPersonTitle;
        CircularImageView cardPersonPhoto;

        public CompanyDirectoryRVHolder(View itemView, Context context, List<Team> teamsList, OnItemClickedListener listener) {
            super(itemView);
            this.context = context;
            this.teamList = teamsList;
            this.mListener = listener;

            if(teamsList == null){
                Timber.e("List was empty!");
            }
            itemView.setOnClickListener(this);

            cardPersonName = itemView.findViewById(R.id.name);
            cardPersonTitle = itemView.findViewById(R.id.eventTimeSummary);
            cardPersonPhoto = itemView.findViewById(R.id.profilePicture);
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            mListener.onItemClicked();
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 while the holder is not bound to a row; the bundle
            // then stays empty, but navigation still happens.
            if (position >= 0) {
                bundle.putString("TEAM", gson.toJson(teamList.get(getAdapterPosition())));
            }
            Navigation.findNavController(view).navigate(R.id.action_directoryBaseFragment_to_teamDetailFragment, bundle);

        }
    }
}
