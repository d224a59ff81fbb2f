/*
 * Binds on-call employee models to rows of oncall_reporters_list_item, each showing the employee's
 * name and code with a fixed icon and alternating backgrounds. The list given to the constructor
 * is kept by reference and read for both counting and binding.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

import java.util.List;

public class OnCallReportersListAdapter extends RecyclerView.Adapter<OnCallReportersListAdapter.MyViewHolder> {

    /**
     * Count and bindings read this list directly, so changes to it show only after the adapter is
     * notified.
     */
    public List<OnCallEmployeeListModel> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOnCallReporterName, txtOnCallReporterNumber;
        public ImageView ErrorQueryImage;

        public MyViewHolder(View view) {
            super(view);
            // A lookup failure is swallowed and leaves its field null; onBindViewHolder's own
            // catch then skips the rest of that row's setup.
            try {
                txtOnCallReporterName = (TextView) view.findViewById(R.id.txtOnCallReporterName);
                txtOnCallReporterNumber = (TextView) view.findViewById(R.id.txtOnCallReporterNumber);
                ErrorQueryImage = (ImageView) view.findViewById(R.id.ErrorQueryImage);

            } catch (Exception e) {
            }
        }
    }

    public OnCallReportersListAdapter(List<OnCallEmployeeListModel> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.oncall_reporters_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        OnCallEmployeeListModel model = itemList.get(position);

        try {
            holder.txtOnCallReporterName.setText(model.getEmployee_name());
            holder.txtOnCallReporterNumber.setText(model.getEcode());
            holder.ErrorQueryImage.setImageResource(R.drawable.ic_query_list);
            // Set on every bind because holders are recycled: positions 0 and 2 get palette_white,
            // 1 and 3 get white.
            if(position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.palette_white);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
            }
        } catch (Exception e) {
        }

    }
    @Override
    public int getItemCount() {

        return itemList.size();
    }
}
