/*
 * Supplies a RecyclerView with one card row per entry in a list of Place objects. The adapter
 * keeps the list, context and Picasso instance it was given. onCreateViewHolder inflates a
 * card_campus view and wraps it in a PlacesRVHolder, which receives the same context and the whole
 * list. getItemCount reports the list size.
 */
package com.cytetor.coworks.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.kisi.Place;
import com.cytetor.coworks.util.listeners.OnFragmentNavigationClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class KisiPlacesRVadapter extends RecyclerView.Adapter<KisiPlacesRVadapter.PlacesRVHolder> implements View.OnClickListener {

    private final List<Place> placesList;
    private final Picasso picasso;
    private final Context context;

    public KisiPlacesRVadapter(Context context, List<Place> placesList, Picasso picasso) {
        this.placesList = placesList;
        this.context = context;
        this.picasso = picasso;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public KisiPlacesRVadapter.PlacesRVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final LayoutInflater cardInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with attachToRoot false returns the card itself and leaves adding it to the
        // parent to RecyclerView.
        final View cardView = cardInflater.inflate(R.layout.card_campus, viewGroup, false);

        return new KisiPlacesRVadapter.PlacesRVHolder(cardView, context, placesList);
    }

    @Override
    public void onBindViewHolder(KisiPlacesRVadapter.PlacesRVHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so a null list throws here, whereas the holder constructor only
        // logs it.
        return placesList.size();
    }

    /**
     * As a non-static inner class, each holder also keeps a reference to its enclosing adapter.
     */
    class PlacesRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnFragmentNavigationClick mListener;

        private final List<Place> places;
        private final Context context;

        public PlacesRVHolder(View itemView, Context context, List<Place> places) {

            super(itemView);
            this.context = context;
            this.places = places;

            if (places == null) {
                Timber.e("List was empty!");
            }
        }

        @Override
        public void onClick(View view) {
            Timber.i("Place Switcher", view.toString());
        }
    }

}
