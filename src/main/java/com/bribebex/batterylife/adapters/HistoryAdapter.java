/*
 * Lists History records as rows that expand on tap. Each bind fills the date, time, score, status
 * and an estimated capacity, and closes the detail section. The open state lives in the holder,
 * and the click listener set in the holder's constructor flips it. Because binding resets the
 * state, a recycled holder never shows another row's detail as open.
 */
package com.bribebex.batterylife.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.entity.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows and no binding happens.
     */
    private List<History> mHistories;

    public HistoryAdapter(List<History> mHistories, Context context) {
        this.mHistories = mHistories;
        this.context = context;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View viewItem = LayoutInflater.from(context).inflate(R.layout.item_history, viewGroup, false);
        return new HistoryViewHolder(viewItem);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder historyViewHolder, int position) {
        History history = mHistories.get(position);
        // A recycled holder starts closed again, whatever the row it showed before.
        historyViewHolder.mRelativeLayoutDetail.setVisibility(View.GONE);
        historyViewHolder.mView.setVisibility(View.GONE);
        historyViewHolder.iShow = false;
        historyViewHolder.mTextViewDateTime.setText(history.getDate() + ", " + history.getTime());
        // The score is stored in tenths of a percent: 875 shows as "87.5%".
        historyViewHolder.mTextViewScore.setText(((double) history.getScore() / 10) + "%");
        historyViewHolder.mTextViewStatus.setText(history.getStatus());
        // Multiplying before dividing keeps integer precision: score 875 and capacity 4000 give
        // 3500000 / 1000 = 3500 mAh, with any remainder truncated.
        int mAh = (history.getScore() * history.getCapacity()) / 1000;
        // With the same numbers the text reads "3500/4000 mAh (87.5%)".
        historyViewHolder.mTextViewCapacity.setText(mAh + "/" + history.getCapacity() + " mAh (" + ((double) history.getScore() / 10) + "%)");
    }

    @Override
    public int getItemCount() {
        return mHistories != null ? mHistories.size() : 0;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRelativeLayoutDetail;
        private TextView mTextViewDateTime, mTextViewScore, mTextViewStatus, mTextViewCapacity;
        /**
         * Starts false, so the first tap on a new holder opens the detail section. Binding resets
         * it with the detail section.
         */
        private boolean iShow;
        /**
         * Shown and hidden together with the detail section, so the two always match.
         */
        private View mView;

        public HistoryViewHolder(@NonNull final View itemView) {
            super(itemView);
            mRelativeLayoutDetail = itemView.findViewById(R.id.relative_detail);
            mTextViewDateTime = itemView.findViewById(R.id.text_date_time);
            mTextViewScore = itemView.findViewById(R.id.text_score);
            mTextViewStatus = itemView.findViewById(R.id.text_status);
            mTextViewCapacity = itemView.findViewById(R.id.text_capacity);
            mView = itemView.findViewById(R.id.view2);

            // Tapping an item toggles its detail section.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag, not the views' visibility, picks the branch, so binding and this
                    // handler, its only writers, must keep it in step with both views.
                    if (!iShow) {
                        mRelativeLayoutDetail.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.VISIBLE);
                        iShow = true;
                    } else {
                        mRelativeLayoutDetail.setVisibility(View.GONE);
                        mView.setVisibility(View.GONE);
                        iShow = false;
                    }
                }
            });
        }
    }
}
