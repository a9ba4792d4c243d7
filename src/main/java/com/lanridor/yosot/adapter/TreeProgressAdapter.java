/*
 * Lists the progress photos of one tree; each row shows a dated label, the shared tree name and an
 * image that Picasso loads from the entry's photo path. A delete icon appears only for entries the
 * data marks as deletable. Tapping the icon passes the row position and progress id to the
 * OnDeleteButtonClicked callback supplied by the caller, which performs the removal. Tapping
 * anywhere else on the row starts ImageDetail with that entry's photo path and date.
 */
package com.lanridor.yosot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.activity.ImageDetail;
import com.lanridor.yosot.interfaces.OnDeleteButtonClicked;
import com.lanridor.yosot.parser.TreeProgressParser;
import com.lanridor.yosot.utils.MyTextViewBold;
import com.squareup.picasso.Picasso;

public class TreeProgressAdapter extends RecyclerView.Adapter<TreeProgressAdapter.ViewHolder> {

    private TreeProgressParser treeProgressParser;
    private Context context;
    private String treeName;
    private OnDeleteButtonClicked onDeleteButtonClicked;

    /**
     * tree_name is shown on every row, because the adapter lists the progress of a single tree.
     */
    public TreeProgressAdapter(Context con, TreeProgressParser tree_parser, String tree_name, OnDeleteButtonClicked onDeleteButtonClicked){
        context = con;
        treeProgressParser = tree_parser;
        treeName = tree_name;
        this.onDeleteButtonClicked = onDeleteButtonClicked;
    }


    @Override
    public TreeProgressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_treelist, parent, false);
        return new TreeProgressAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TreeProgressAdapter.ViewHolder holder, final int position) {

        holder.txtDate.setText("दिनांक : " + treeProgressParser.data.progress_list.get(position).date);
        holder.txtTreeName.setText(treeName + "");

        // The loading drawable is shown while the image downloads and also when the load fails, so
        // a broken path still leaves an image in the row.
        Picasso.with(context).load(treeProgressParser.data.progress_list.get(position).tree_photo)
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(holder.imgImage);

        // Only the exact value Yes shows the icon, and GONE removes its space. Both branches set
        // the visibility because a recycled holder keeps the previous row's setting.
        if (treeProgressParser.data.progress_list.get(position).delete_allowed.equals("Yes")) {
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, together with the
                // tree_progress_id of the entry at that position.
                onDeleteButtonClicked.onButtonClicked(position,treeProgressParser.data.progress_list.get(position).tree_progress_id);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting an activity this way expects an activity context. The extras are keyed
                // by name, so renaming a key here needs the same change wherever ImageDetail reads
                // it.
                Intent intent = new Intent(context,ImageDetail.class);
                intent.putExtra("imagePath",treeProgressParser.data.progress_list.get(position).tree_photo);
                intent.putExtra("date",treeProgressParser.data.progress_list.get(position).date);
                intent.putExtra("fromDashboard",false);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return treeProgressParser.data.progress_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgImage,imgDelete;
        private MyTextViewBold txtDate,txtTreeName;

        public ViewHolder(View convertView) {
            super(convertView);

            imgDelete = convertView.findViewById(R.id.imgDelete);
            imgImage = convertView.findViewById(R.id.imgImage);
            txtDate = convertView.findViewById(R.id.txtDate);
            txtTreeName = convertView.findViewById(R.id.txtTreeName);

        }

    }
}
