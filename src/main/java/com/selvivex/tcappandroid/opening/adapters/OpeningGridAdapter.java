/*
 * Shows a two-dimensional set of couples as a RecyclerView grid and places a name bubble above the
 * cell the user taps. Adapter positions count from top left to bottom right, while
 * getItemForPosition reads the outer list from its last row upward; binding, clicks and dismissal
 * all resolve couples through it. A tap marks that couple selected, clears the previous selection
 * and shows or moves the popup, and dismissing the popup clears the selection again. The adapter
 * also listens on TCBus for SwitchToGridEvent, scrolls to that couple and taps its cell in code.
 * onPause and onResume keep bus registration paired with the host lifecycle.
 */
package com.selvivex.tcappandroid.opening.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.opening.event.SwitchToGridEvent;
import com.selvivex.tcappandroid.opening.viewholders.OpeningGridViewholder;
import com.selvivex.tcappandroid.opening.viewholders.OpeningGridViewholderStart;
import com.selvivex.tcappandroid.utils.Utils;

import java.util.ArrayList;

public class OpeningGridAdapter extends RecyclerView.Adapter<OpeningGridViewholder> implements PopupWindow.OnDismissListener {

    /**
     * Popup size in dp; showPopup converts both through Utils.dpToPx again, so layout and
     * placement math stay in step.
     */
    public static final int POPUP_WIDTH_DP = 170;
    public static final int POPUP_HEIGHT_DP = 70;
    private static final String TAG="OpeningGridAdapter";
    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * View types depend only on the column: column 0 is ROWSTART, odd columns are WITHMARGIN, and
     * even columns other than 0 are NORMAL.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_WITHMARGIN= 1;
    public static final int VIEW_TYPE_ROWSTART = 2;

    /**
     * Outer list is rows, inner lists are the couples of one row; the constructor copies both
     * levels, but the Couple objects are shared with the caller.
     */
    private final ArrayList<ArrayList<Couple>> couples;

    private final int columns;
    private final int rows;
    private final LayoutInflater layoutInflater;
    private PopupWindow popupBubbleWindow;
    private View bubbleView;
    private TextView bubbleTextView;
    private int itemCount;
    /**
     * Adapter position of the selected cell, or -1 before the first tap.
     */
    private int lastSelectionPos;
    /**
     * True from the start because the constructor already registers on the bus.
     */
    private boolean resumed  =true;

    public OpeningGridAdapter(Context context, ArrayList<ArrayList<Couple>> couples, RecyclerView recyclerView) {

        this.context = context;
        this.recyclerView = recyclerView;
        this.couples = new ArrayList<>(couples);

        // Column count comes from the first row, so at least one row is needed and every row is
        // assumed to have that width.
        this.columns = couples.get(0).size();
        this.rows = couples.size();
        itemCount  =0;

        // Sums all row sizes into itemCount and clears any selection left on the shared Couple
        // objects, so no cell shows as selected on first bind.
        for(int i = 0; i < this.couples.size(); i++) {
            ArrayList<Couple> row = this.couples.get(i);
            itemCount +=row.size();
            for(Couple couple : row) {
                couple.setSelected(false);
            }
            this.couples.set(i,new ArrayList<>(row));
        }

        lastSelectionPos = -1;
        layoutInflater = LayoutInflater.from(context);
        bubbleView = layoutInflater.inflate(R.layout.opening_grid_bubble,null,false);
        popupBubbleWindow = new PopupWindow(bubbleView, Utils.dpToPx(POPUP_WIDTH_DP, context.getResources()), Utils.dpToPx(POPUP_HEIGHT_DP,context.getResources()));
        popupBubbleWindow.setOnDismissListener(this);
        // Gives the popup a background alongside setOutsideTouchable, so touches outside the
        // bubble can dismiss it and call onDismiss.
        popupBubbleWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap)null));
        popupBubbleWindow.setOutsideTouchable(true);
        bubbleTextView = (TextView) bubbleView.findViewById(R.id.opening_grid_bubble_tv);
        TCBus.get().register(this);
    }

    /**
     * Only ROWSTART cells get their own layout; NORMAL and WITHMARGIN share the default layout and
     * differ only by the flag passed to bindTo.
     */
    @Override
    public OpeningGridViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        OpeningGridViewholder vh = null;
        switch (viewType) {
            case VIEW_TYPE_ROWSTART :
                vh = new OpeningGridViewholderStart(layoutInflater.inflate(R.layout.opening_grid_item_start, parent,false));
                break;
            default:
                vh = new OpeningGridViewholder(layoutInflater.inflate(R.layout.opening_grid_item, parent,false));
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final OpeningGridViewholder holder, final int position) {
        final Couple couple = getItemForPosition(position);
        holder.bindTo(couple, getItemViewType(position) == VIEW_TYPE_WITHMARGIN);

        holder.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the new cell before clearing the old one; when the same cell is tapped
                // twice, the position check skips the clearing, so it stays selected.
                couple.setSelected(true);
                notifyItemChanged(position);
                if(lastSelectionPos !=-1 && lastSelectionPos !=position) {
                    getItemForPosition(lastSelectionPos).setSelected(false);
                    notifyItemChanged(lastSelectionPos);
                }
                lastSelectionPos = position;
                showPopup(couple, v);
                Log.d(TAG, "Selected: " + couple.getCoupleNames());
            }
        });
    }

    /**
     * Example with 4 columns: positions 0, 4 and 8 are ROWSTART, 1 and 3 are WITHMARGIN, 2 is
     * NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_NORMAL;
        int x = position % columns;
        if(x == 0) {
            viewType = VIEW_TYPE_ROWSTART ;
        } else if(x % 2 == 1) {
            viewType = VIEW_TYPE_WITHMARGIN ;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Subscribe
    public void onSwitchToGridEvent(SwitchToGridEvent event) {
        // Converts the couple's row and column numbers into an adapter position. Example: 12
        // items, 4 columns, row 1, column 1 gives 12 - (4 - 0) = 8, and getItemForPosition(8)
        // reads couples[0][0] when there are three rows.
        final int position = getItemCount() - ((event.getCouple().getRowNumber() * columns) - (event.getCouple().getColumnNumber() -1));

        ((GridLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position,1);
        // The 200 ms delay lets the scroll lay out the target cell; if its holder still is not
        // attached, the programmatic tap is skipped. new Handler() binds to the calling thread's
        // Looper, so the event must arrive on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OpeningGridViewholder vh = (OpeningGridViewholder) recyclerView.findViewHolderForAdapterPosition(position);
                if(vh != null) {
                    vh.fireOnClick();
                }
            }
        },200);
    }

    /**
     * The resumed flag keeps register and unregister calls paired, so repeated onResume or onPause
     * calls do nothing extra on the bus.
     */
    public void onResume() {
        if(!resumed) {
            resumed = true;
            TCBus.get().register(this);
        }
    }

    public void onPause() {
        if(resumed) {
            resumed =false;
            TCBus.get().unregister(this);
        }
        // Dismissing here also runs onDismiss, unless setPopupDismissListener has replaced this
        // adapter as listener, so the selection is cleared when the host pauses.
        popupBubbleWindow.dismiss();
    }

    /**
     * gets the couple for the given position counted from top left to bottom right
     * @return the couple that is representated by this position in the grid
     */
    private Couple getItemForPosition(int position) {

        // Flips the row so position 0 is the first cell of the last row. Example: 3 rows, 4
        // columns, position 5 gives row 3 - 1 - 1 = 1 and column 1.
        int row = rows - (position / columns)-1;
        int column = position % columns;
        return couples.get(row).get(column);
    }

    /**
     * Adds each ancestor's left offset until the parent is the root view, giving the view's x
     * inside the root; each parent in the chain must be a View for the cast.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing top offsets to give the view's y inside the root.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public void showPopup(Couple couple, View view) {

        // Centers the bubble over the cell and puts its bottom edge at the cell's top. Example:
        // left 300 px, width 100 px, popup width 340 px gives x = 300 + 50 - 170 = 180.
        int x = getRelativeLeft(view) + (view.getWidth() / 2) - Utils.dpToPx(POPUP_WIDTH_DP, context.getResources()) / 2;
        int y = getRelativeTop(view) - Utils.dpToPx(POPUP_HEIGHT_DP, context.getResources());
        int gravity = Gravity.TOP | Gravity.START;

        int drawableRes = R.drawable.ic_paar_bg;
        bubbleView.setBackgroundResource(drawableRes);
        // A popup already on screen is only moved; -1 for width and height keeps its current size.
        if(popupBubbleWindow.isShowing()) {
            popupBubbleWindow.update(x, y, -1, -1);
            Log.d(TAG, "popup updated");
        } else {
            popupBubbleWindow.showAtLocation(view, gravity, x, y);
            Log.d(TAG, "popup shown");
        }
        // The text is set after showing or moving, so the bubble briefly keeps the previous
        // couple's names until this line runs.
        bubbleTextView.setText(couple.getCoupleNamesFirstNameFirst());


    }

    /**
     * lastSelectionPos is not reset to -1, so the next tap still compares against the cleared
     * position.
     */
    @Override
    public void onDismiss() {
        if(lastSelectionPos != -1) {
            getItemForPosition(lastSelectionPos).setSelected(false);
            notifyItemChanged(lastSelectionPos);
        }
    }

    /**
     * Replaces this adapter as the dismiss listener, so onDismiss here stops running and
     * selections are no longer cleared when the popup closes.
     */
    public void setPopupDismissListener(PopupWindow.OnDismissListener popupDismissListener) {
        popupBubbleWindow.setOnDismissListener(popupDismissListener);
    }
}
