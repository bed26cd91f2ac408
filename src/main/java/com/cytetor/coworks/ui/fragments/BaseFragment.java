/*
 * Base class for the app's screen fragments. It receives injected services and reads and writes
 * the session's user, community, campus, team and Stripe customer through the hosting
 * BaseActivity. It also holds two Rx subscriptions that it ends in onDestroy. getMyTeam fetches a
 * team off the main thread and stores it on the activity, and setChildContextListener forwards
 * context switches from ContextPipeline to a child listener. The remaining helpers switch between
 * a list and its progress bar, and turn a picked image URI into a readable file path, copying the
 * image into the cache when needed.
 */
package com.cytetor.coworks.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.data.models.api.coworks.AuthObject;
import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem;
import com.cytetor.coworks.data.models.api.coworks.GetTeamResponse;
import com.cytetor.coworks.data.models.api.coworks.Team;
import com.cytetor.coworks.data.models.api.coworks.UserThicck;
import com.cytetor.coworks.data.models.api.stripe.Customer;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.ui.activities.BaseActivity;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Base of every screen fragment. Fields are injected when the fragment attaches, before onCreate.
 * The current user, community, campus and team are those of the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    @Inject public CoworksApiService realApiService;
    @Inject public SharedPreferences sharedPreferences;
    @Inject public CoworksPreferences coworksPreferences;
    @Inject public Gson gson;
    @Inject public CrashAnalyticsUtil analyticsUtil;
    @Inject public Picasso picasso;
    @Inject public AuthorizationPipeline userPipeline;
    @Inject public ContextPipeline contextPipeline;

    private Subscription contextSubscription;
    private Subscription teamSubscription;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the fields are set before any later lifecycle
        // code, including a subclass's onCreate, reads them.
        BaseApplication.get(context).getComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Ending both subscriptions stops a pending team fetch and the context listener from
        // calling back into a destroyed fragment; either field stays null if its method was never
        // called.
        super.onDestroy();
        if (contextSubscription != null) {
            contextSubscription.unsubscribe();
        }
        if (teamSubscription != null) {
            teamSubscription.unsubscribe();
        }
    }

    private BaseActivity base() {
        // requireActivity throws IllegalStateException while the fragment is detached, and the
        // cast throws ClassCastException if the host is not a BaseActivity; every session accessor
        // below goes through here.
        return (BaseActivity) requireActivity();
    }

    public CrashAnalyticsUtil getEventLoggingUtil() {
        return analyticsUtil;
    }

    public UserThicck getCurrentUser() {
        return base().getCurrentUser();
    }

    public CampusesItem getCurrentCampus() {
        return base().getCurrentCampus();
    }

    public CommunitiesItem getCurrentCommunity() {
        return base().getCurrentCommunity();
    }

    public Team getCurrentTeam() {
        return base().getCurrentTeam();
    }

    public void setCurrentTeam(Team team) {
        base().setCurrentTeam(team);
    }

    public Customer getCurrentStripeCustomer() {
        return base().getCurrentStripeCustomer();
    }

    public void setCurrentStripeCustomer(Customer customer) {
        base().setCurrentStripeCustomer(customer);
    }

    /** The token the API calls are signed with right now. */
    public AuthObject getTokenObject() {
        // The auth object is read from the activity's serviceInterceptor field rather than from an
        // injected service.
        return base().serviceInterceptor.getAuthObject();
    }

    public NavController getNavController() {
        // Throws IllegalStateException when no NavController can be found for this fragment.
        return NavHostFragment.findNavController(this);
    }

    /** Fetches the user's team in the community and makes it the current team. */
    public void getMyTeam(int communityId) {
        UserThicck user = getCurrentUser();
        // With no current user, no request is made and the current team stays as it was.
        if (user == null) {
            return;
        }
        // The request runs on the IO scheduler, and its result is delivered on the main thread,
        // where the team is stored on the activity.
        teamSubscription = realApiService.getMyTeamInCommunity(user.getId(), communityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetTeamResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the current team is left unchanged.
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(GetTeamResponse response) {
                        // getActivity is null when the response arrives after the fragment has
                        // detached, and setCurrentTeam would then throw inside requireActivity.
                        if (response != null && getActivity() != null) {
                            setCurrentTeam(response.getTeam());
                        }
                    }
                });
    }

    public void updateRVAllCards(RecyclerView.Adapter<?> adapter) {
        // A null adapter is ignored; otherwise every row is rebound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Loading is over: hides the progress bar and shows the list. */
    public void switchUIState(RecyclerView recyclerView, ProgressBar progressBar) {
        setUIState(recyclerView, progressBar, false);
    }

    /**
     * loading true shows the bar and hides the list, and false does the reverse; either view may
     * be null and is then skipped.
     */
    public void setUIState(RecyclerView recyclerView, ProgressBar progressBar, boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    /** Tells the listener, on the main thread, about every community or campus switch. */
    public void setChildContextListener(OnContextSwitchedChildFragmentListener listener) {
        // Ending the previous subscription first keeps only one listener active, so repeated calls
        // don't deliver each switch more than once.
        if (contextSubscription != null) {
            contextSubscription.unsubscribe();
        }
        // Delivery moves to the main thread so the listener can touch views; an error is logged
        // and ends the subscription.
        contextSubscription = contextPipeline.listenForContextChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::notifyFragmentOfContextChange, Timber::e);
    }

    /**
     * A local file path for a picked image: the path of a file URI, the media store's path of a
     * content URI, or else a copy of the content in the cache directory. Null when it can't be read.
     */
    public String getRealPathFromUri(Uri uri) {
        // A file URI already names a local path and needs no content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = requireContext();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The column index check covers providers that don't return the DATA column, and a
            // returned path is used only if that file exists.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Runtime exceptions from the query are logged, and the method falls through to
            // copying the content.
            Timber.e(e);
        }
        // The name embeds the current millisecond count so successive picks get different files;
        // the .jpg suffix is fixed whatever the content's type.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            // Any failure while opening or copying is logged and gives null, the same result as a
            // null stream.
            Timber.e(e);
            return null;
        }
    }
}
