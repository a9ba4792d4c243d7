/*
 * Shows each schedule entry of the parser's list as a row with its schedule date, progress flag
 * and progress-done date, and reads the list again on every count and bind. The holder finds its
 * three text views once for each inflated row. Binding fills those views and decides whether the
 * done date is shown.
 */
package com.lanridor.yosot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.parser.ProgressSheduleListParser;

public class ProgressSheduleListAdapter extends RecyclerView.Adapter<ProgressSheduleListAdapter.MyOwnHolder> {

    private Context ctx;
    private ProgressSheduleListParser progressSheduleListParser;

    public ProgressSheduleListAdapter(Context ctx, ProgressSheduleListParser parser) {
        this.ctx = ctx;
        this.progressSheduleListParser = parser;
    }

    @Override
    public MyOwnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_shedule_progress, parent, false);
        return new MyOwnHolder(v);
    }

    @Override
    public void onBindViewHolder(MyOwnHolder holder, final int position) {

        // Appending an empty string turns each value into text, so a null field is shown as the
        // text null.
        holder.txtSheduleDate.setText(progressSheduleListParser.data.schedule_list.get(position).schedule_date+"");
        holder.txtProgress.setText(progressSheduleListParser.data.schedule_list.get(position).progress_done+"");
        holder.txtProgressDoneDate.setText(progressSheduleListParser.data.schedule_list.get(position).progress_done_date+"");

        // Only the exact, case-sensitive value No hides the done date. INVISIBLE keeps the view's
        // space so rows stay aligned. The else branch is needed because a recycled holder keeps
        // the visibility set by an earlier row.
        if (progressSheduleListParser.data.schedule_list.get(position).progress_done.equals("No")){
            holder.txtProgressDoneDate.setVisibility(View.INVISIBLE);
        }else {
            holder.txtProgressDoneDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return progressSheduleListParser.data.schedule_list.size();
    }

    public class MyOwnHolder extends RecyclerView.ViewHolder {

        TextView txtSheduleDate, txtProgress, txtProgressDoneDate;

        public MyOwnHolder(View v) {
            super(v);
            txtSheduleDate = v.findViewById(R.id.txtSheduleDate);
            txtProgress = v.findViewById(R.id.txtProgress);
            txtProgressDoneDate = v.findViewById(R.id.txtProgressDoneDate);
        }
    }
}
