/*
 * Lists one user's favourite law entries from the local favourite store and opens the detail
 * screen for the entry the user taps. The two-argument constructor sets the context, user key and
 * store, and saves the key in the arguments. onCreateView restores them when the system has
 * recreated the fragment through the empty constructor. Each onResume re-reads the store and
 * either sets a new adapter or shows a no-data message. Pull-to-refresh and load-more are turned
 * off, so the list changes only on resume.
 */
package com.obdera.chinaacc.bank.caishui.user.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.search.adapter.SearchResultAdapter;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;

import java.util.ArrayList;

public class FavouriteListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private XListView listView;
    private SearchResultAdapter adapter;
    private LoadErrLayout loadErrLayout;
    /**
     * Replaced by each query in onResume. Clicks index whatever list was read most recently.
     */
    private ArrayList<LawDetail> favourites = new ArrayList<LawDetail>();
    private String userKey;
    private Context context;
    private FavoriteDao favouriteStore;

    /**
     * Used when the system recreates the fragment. The fields stay null until onCreateView fills
     * them from the activity and the arguments.
     */
    public FavouriteListFragment() {
    }

    /**
     * Sets the context, user key and store, and keeps the user key in the arguments. A fragment
     * the system recreates through the empty constructor takes all three back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public FavouriteListFragment(Context context, String userKey) {
        this.userKey = userKey;
        this.context = context;
        favouriteStore = new FavoriteDao(context);
        Bundle args = new Bundle();
        args.putString("userKey", userKey);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null store means the empty constructor was used. The hosting activity then stands in
        // as context, and the user key comes from the arguments the other constructor saved.
        if (favouriteStore == null) {
            context = getActivity();
            userKey = getArguments().getString("userKey");
            favouriteStore = new FavoriteDao(context);
        }
        rootView = inflater.inflate(R.layout.favourite_franment_layout, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        loadErrLayout = (LoadErrLayout) rootView.findViewById(R.id.loadErrolayout);
        listView = (XListView) rootView.findViewById(R.id.listView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queried on every resume, so entries added or removed on other screens show when the user
        // returns.
        favourites = favouriteStore.queryFavorites(userKey);
        // A null or empty result shows the no-data text without a retry button and hides the list;
        // otherwise the list is shown and the no-data text hidden.
        if (favourites == null || favourites.size() <= 0) {
            loadErrLayout.setErrorVisible(true);
            loadErrLayout.setRetryVisible(false);
            loadErrLayout.setErrorText("没有数据", "");
            listView.setVisibility(View.GONE);
        } else {
            loadErrLayout.setErrorVisible(false);
            listView.setVisibility(View.VISIBLE);
            // A fresh adapter over the newly read list replaces the old one instead of updating
            // it.
            adapter = new SearchResultAdapter(context, favourites);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is reduced by one before indexing, so position 1 opens
        // favourites[0].
        LawDetail lawDetail = favourites.get(position - 1);
        if (lawDetail != null) {
            Intent intent = new Intent(context,
                    ListItemInfoActivity.class);
            // Passing LawDetail as an extra requires it to be Serializable or Parcelable for this
            // putExtra call to compile.
            intent.putExtra("lawEntity", lawDetail);
            context.startActivity(intent);
        }
    }
}
