/*
 * Shows event attendees as cards with a name and a small photo. On tap it opens a member's detail
 * screen through the NavController given at construction. The list passed in is stored as is, and
 * replaceItems refills that same object, so the caller's list changes along with it. Holders read
 * the same list by position, serialize the tapped user with Gson and pass it to navigation under
 * "MEMBER".
 */
package com.cytetor.coworks.ui.fragments.events;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.coworks.UserThicck;
import com.cytetor.coworks.ui.fragments.directory.MemberDetail;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class AttendeesRVAdapter extends RecyclerView.Adapter<AttendeesRVAdapter.AttendeesRVHolder> {
    /**
     * Caller's list, kept by reference; replaceItems needs it to be mutable.
     */
    private final List<UserThicck> eventParticipantList;
    private final Context context;
    private final NavController fragmentNavigation;
    private final Gson gson;

    private int imageBorderColor = 0;

    public AttendeesRVAdapter(Context context, List<UserThicck> eventParticipantList, NavController fragmentNavigation, Gson gson, int colorID) {
        this.eventParticipantList = eventParticipantList;
        this.context = context;
        this.fragmentNavigation = fragmentNavigation;
        this.gson = gson;
        this.imageBorderColor = colorID;
    }

    @NonNull
    @Override
    public AttendeesRVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_attendee, null);
        return new AttendeesRVHolder(view,context,eventParticipantList, fragmentNavigation, gson);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeesRVHolder holder, int position) {
        holder.personName.setText(eventParticipantList.get(position).getFirstName() + " " + eventParticipantList.get(position).getLastName());
        // The photo and its small URL must both be present; otherwise the fixed drawable loads,
        // with the same placeholder.
        if ((eventParticipantList.get(position).getUserPhoto() != null) && (eventParticipantList.get(position).getUserPhoto().getSmallFileUrl() != null)) {
            Picasso.get().load(eventParticipantList.get(position).getUserPhoto().getSmallFileUrl()).placeholder(R.drawable.ic_profile_placeholder).into(holder.personPhoto);
        } else {
            Picasso.get().load(R.drawable.otto_black_white).placeholder(R.drawable.ic_profile_placeholder).into(holder.personPhoto);

        }
        // Any positive value switches the photo border and the name text to white; zero or a
        // negative value keeps the layout's own colors. The stored value is never applied as a
        // color itself.
        if (imageBorderColor > 0){
            holder.personPhoto.setBorderColor(Color.parseColor("#FFFFFF"));
            holder.personName.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Clears before copying, so passing this adapter's own list as the argument leaves it empty.
     */
    public void replaceItems(List<UserThicck> attendeeMutableList) {
        eventParticipantList.clear();
        eventParticipantList.addAll(attendeeMutableList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return eventParticipantList.size();
    }

    /**
     * Reads the adapter's list by position at click time, so replaceItems takes effect without
     * recreating holders.
     */
    public class AttendeesRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        private final List<UserThicck> eventParticipantList;
        public TextView personName;
        public CircularImageView personPhoto;
        private final String TAG = "AttendeezsRVHolder";
        private FragmentManager fragmentManager;
        private final Gson gson;
        private final Context context;

        public AttendeesRVHolder(View itemView, Context context, List<UserThicck> attendees, NavController fragmentNavigation, Gson gson) {
            super(itemView);
            this.context = context;
            this.eventParticipantList = attendees;
            this.gson = gson;

            if(attendees == null){
                Timber.i("List was empty!");
            } else {
                Timber.i("AttendeesRVHolder: attendees wer enot emptyu");
            }
            itemView.setOnClickListener(this);

            personPhoto = itemView.findViewById(R.id.profilePicture);
            personName = itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {
            Timber.i("adapter position", Integer.toString(getAdapterPosition()));
            Bundle bundle = new Bundle();
            // getAdapterPosition returns -1 when the holder is not bound to a row; no entry is
            // added then.
            if (getAdapterPosition() >= 0) {
                bundle.putString("MEMBER", gson.toJson(eventParticipantList.get(getAdapterPosition())));
            }
            MemberDetail fragment = MemberDetail.Companion.newInstance();
            // The fragment gets the same bundle, which is empty when no position was bound.
            fragment.setArguments(bundle);
            // This reads the adapter's NavController. Navigation is skipped when it was
            // constructed with null, or when the holder has no member to show.
            if(fragmentNavigation != null && bundle.containsKey("MEMBER")){
                fragmentNavigation.navigate(R.id.memberDetailFragment, bundle);
            }
        }
    }
}
