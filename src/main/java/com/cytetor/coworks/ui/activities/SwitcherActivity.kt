package com.cytetor.coworks.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.api.coworks.CampusesItem
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.util.changeColor
import com.cytetor.coworks.util.listeners.ContextSwitchClickListener
import com.cytetor.coworks.util.notNull

/**
 * Lets the user pick a community or a campus of the current community. The SWITCHING_COMMUNITIES
 * extra selects which list is shown first.
 */
class SwitcherActivity : BaseActivity(), ContextSwitchClickListener {






    // data
    private var switchCommunities = false

    private var linearLayoutManager: LinearLayoutManager? = null
    private var rcAdapter: ContextSwitcherRVAdapter? = null

    private var communities: List<CommunitiesItem>? = null
    private var campuses: List<CampusesItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switcher)

        notNull(intent?.extras) {
            // getBoolean yields false when the key is absent, so the default mode is campuses.
            switchCommunities = it.getBoolean(SWITCHING_COMMUNITIES)
        }

        initializeRecyclerView(switchCommunities)

        findViewById<ImageView>(R.id.close).setOnClickListener {

            // call finish() only if it is the close button that is clicked.
            if (it.id == findViewById<ImageView>(R.id.close).id) {
                finish()
            }
        }
        findViewById<TextView>(R.id.campuses_title_textview).apply {
            text = if (switchCommunities) "Your Communities" else "Your Campuses"

        }

        // set the color of the progress bar.
        findViewById<ProgressBar>(R.id.progressBar).apply {
            this.changeColor(getCoworksPreferences().colorPrimaryInt)
        }

    }

    /**
     * The titles below are hardcoded strings, not resources.
     */
    @SuppressLint("SetTextI18n")
    private fun initializeRecyclerView(switchCommunities: Boolean) {
        findViewById<TextView>(R.id.campuses_title_textview).apply {
            text = if (switchCommunities) "Your Communities" else "Your Campuses"
        }

        // Without a current user nothing is loaded and the list gets no adapter.
        notNull(getCurrentUser()) {
            communities = it.communities
            // Re-read on every call, so after a community switch this holds the new community's
            // campuses for onContextSwitched to index.
            campuses = getCurrentCommunity()?.campuses


            // check if the adapter needs to be created or just notified of the change in datasets.
            if (findViewById<CustomRecyclerView>(R.id.recycler_view).adapter != null) {
                (findViewById<CustomRecyclerView>(R.id.recycler_view).adapter as ContextSwitcherRVAdapter).setSwitchCommunities(
                    false,
                    getCurrentCampus(),
                    getCurrentCommunity()
                )
            } else {
                // setup list, context switch listener, and layout manager.
                linearLayoutManager = LinearLayoutManager(this)

                // set the recycler view layout manager and retrieve adapters.
                findViewById<CustomRecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
                rcAdapter = ContextSwitcherRVAdapter(
                    this,
                    communities,
                    this,
                    getCurrentCampus(),
                    getCurrentCommunity(),
                    switchCommunities,
                    getCoworksPreferences().colorPrimaryInt
                )

                // get the recycler view and set the adapter.
                findViewById<CustomRecyclerView>(R.id.recycler_view).adapter = rcAdapter


                // Setup empty data set layout
                findViewById<CustomRecyclerView>(R.id.recycler_view).setEmptyView(findViewById(R.id.emptydataset_layout))
            }
        }
    }


    /**
     * pos indexes communities when switchCommunities is true, campuses otherwise. The matching
     * list must be loaded, or the !! throws.
     */
    override fun onContextSwitched(pos: Int, switchCommunities: Boolean) {
        findViewById<TextView>(R.id.campuses_title_textview).apply {
            text = if (switchCommunities) "Your Communities" else "Your Campuses"
        }
        if (switchCommunities) {

            // store the current community.
            this@SwitcherActivity.communities!![pos].apply {
                // A campus of another community gives way to this community's first campus, so
                // closing the switcher now still leaves a matching pair.
                setCurrentCommunity(this)
                if (campuses.orEmpty().none { it.id == getCurrentCampus()?.id }) setCurrentCampus(campuses.orEmpty().firstOrNull())
                getContextPipeline().broadcastContextChange(
                    ContextPipelineObject(
                        getCurrentCampus(),
                        this
                    ), this@SwitcherActivity.javaClass.name
                )
            }


            // Choosing a community keeps the screen open and moves to the campus list. Only a
            // campus choice finishes it.
            initializeRecyclerView(false)
        } else {
            // check if this is the current campus.
            if (getCurrentCampus() != null && this@SwitcherActivity.campuses!![pos].id == getCurrentCampus()?.id) {
                // Re-selecting the current campus broadcasts nothing and tells MainActivity no
                // refresh is needed.
                MainActivity.REFRESH_REQUIRED = false
            } else {

                // store the current campus.
                this@SwitcherActivity.campuses!![pos].apply {
                    // Stored before broadcasting, so listeners that read the current campus see
                    // the new one.
                    setCurrentCampus(this)
                    getContextPipeline().broadcastContextChange(
                        ContextPipelineObject(
                            this,
                            getCurrentCommunity()
                        ), this@SwitcherActivity.javaClass.name
                    )
                }


            }

            // Runs for both campus branches, whether or not the campus changed.
            finish()
        }
    }
}
