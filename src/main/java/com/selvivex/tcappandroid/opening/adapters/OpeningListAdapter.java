/*
 * Shows couples as a sorted RecyclerView list and, on a tap, closes the keyboard and posts a
 * SwitchToGridEvent for that couple on TCBus. The sort key lives in a CouplesComparator owned by
 * this adapter. animateTo brings the shown list to a new sorted target through single remove,
 * insert and move notifications, so RecyclerView can animate each change. applySorting reapplies
 * the current comparator to the shown couples, and toggleSort flips the key first, then does the
 * same.
 */
package com.selvivex.tcappandroid.opening.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.opening.CouplesComparator;
import com.selvivex.tcappandroid.opening.event.SwitchToGridEvent;
import com.selvivex.tcappandroid.opening.viewholders.OpeningListViewHolder;
import com.selvivex.tcappandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpeningListAdapter extends RecyclerView.Adapter<OpeningListViewHolder> {

    private static final String TAG = "OpeningListAdapter";
    private List<Couple> couples;
    private Activity context;
    private CouplesComparator sortingComparator;


    public OpeningListAdapter(Activity context, List<Couple> couples) {

        this.context = context;
        // Copies the given list, so removals, insertions and moves here do not change the caller's
        // list.
        this.couples = new ArrayList<Couple>(couples);
        sortingComparator = new CouplesComparator();
        applySorting();
    }


    @Override
    public OpeningListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.opening_list_item, parent, false);
        return new OpeningListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OpeningListViewHolder holder, int position) {
        final Couple couple = couples.get(position);
        // Rows are drawn differently by sort mode, so a mode change needs every visible row
        // rebound, not just reordered.
        holder.bindTo(couple, sortingComparator.isCurrentSortingMale());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyBoard(context);
                TCBus.post(new SwitchToGridEvent(couple));
                Log.d(TAG, "clicked " + couple);
            }
        });
    }

    @Override
    public int getItemCount() {
        return couples.size();
    }

    /**
     * removeItem, addItem and moveItem each change the list and send the matching single
     * notification, keeping the adapter and RecyclerView in step.
     */
    public Couple removeItem(int position) {
        final Couple model = couples.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Couple model) {
        couples.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Couple model = couples.remove(fromPosition);
        couples.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Sorts the passed list in place, so the caller's list is reordered. Membership and positions
     * rely on Couple.equals through contains and indexOf.
     */
    public void animateTo(List<Couple> couples) {
        Collections.sort(couples, sortingComparator);
        applyAndAnimateRemovals(couples);
        applyAndAnimateAdditions(couples);
        applyAndAnimateMovedItems(couples);
    }

    private void applyAndAnimateRemovals(List<Couple> newCouples) {
        // Walks from the end, so removing index i never shifts indexes not yet visited.
        for (int i = couples.size() - 1; i >= 0; i--) {
            final Couple couple = couples.get(i);
            if (!newCouples.contains(couple)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Couple> newCouples) {
        // After removals, inserts each new couple at its target index in ascending order, so
        // earlier targets are already in place when later ones are inserted.
        for (int i = 0, count = newCouples.size(); i < count; i++) {
            final Couple couple = newCouples.get(i);
            if (!couples.contains(couple)) {
                addItem(i, couple);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Couple> newCouples) {
        // Any couple whose current index differs from its target index is moved; after this pass
        // the shown list matches the sorted target order.
        for (int toPosition = newCouples.size() - 1; toPosition >= 0; toPosition--) {
            final Couple couple = newCouples.get(toPosition);
            final int fromPosition = couples.indexOf(couple);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void applySorting() {
        // Sorting a copy lets animateTo compute moves against the current order before the list is
        // reordered.
        ArrayList<Couple> sortedCouples= new ArrayList<>(couples);
        animateTo(sortedCouples);
        // Moves alone do not rebind rows, so after 200 ms every row is rebound to pick up the
        // current sort mode in bindTo; new Handler() needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        },200);
    }

    /**
     * Returns the new mode: true means the list is now sorted by male last name.
     */
    public boolean toggleSort() {
        boolean sorting = sortingComparator.toggleComparison();
        applySorting();
        return sorting;
    }
}
