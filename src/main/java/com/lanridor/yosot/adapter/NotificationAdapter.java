/*
 * Binds each entry of the parser's notification list to a row with title, description and date
 * text views. The adapter keeps the parser and reads its list on every call, so the row count and
 * the row contents follow that list's current state. onCreateViewHolder inflates a row and caches
 * its three views in the holder, and onBindViewHolder only fills them.
 */
package com.lanridor.yosot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.parser.NotificationParser;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyOwnHolder> {

    private Context ctx;
    private NotificationParser notificationParser;

    public NotificationAdapter(Context ctx, NotificationParser parser) {
        this.ctx = ctx;
        this.notificationParser = parser;
    }

    @Override
    public MyOwnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_notification, parent, false);
        return new MyOwnHolder(v);
    }

    @Override
    public void onBindViewHolder(MyOwnHolder holder, final int position) {

        // Each field is read by position from the same list that getItemCount sizes, so the
        // position stays in range as long as the list does not change between the count and the
        // bind.
        holder.txtTitle.setText(notificationParser.data.notification_list.get(position).title);
        holder.txtDesc.setText(notificationParser.data.notification_list.get(position).description);
        holder.txtDate.setText(notificationParser.data.notification_list.get(position).date);

    }

    @Override
    public int getItemCount() {
        return notificationParser.data.notification_list.size();
    }

    public class MyOwnHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, txtDesc, txtDate;

        public MyOwnHolder(View v) {
            super(v);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtDesc = v.findViewById(R.id.txtDesc);
            txtDate = v.findViewById(R.id.txtDate);
        }
    }
}
