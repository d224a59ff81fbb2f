package com.ixrano.mpowerhr.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Employee;

import java.util.List;

/**
 * Employee directory adapter. animateTo edits itemList in place so filtering animates each change.
 */
public class CustomDirectoryListAdapter extends RecyclerView.Adapter<CustomDirectoryListAdapter.MyViewHolder> {

    public List<Employee> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtEcode;
        public TextView txtDepartment;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            //set the value of the list item here
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEcode = (TextView) view.findViewById(R.id.txtEcode);
                txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception ex) {

            }
        }
    }

    public CustomDirectoryListAdapter(List<Employee> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_directory_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            //set the data in items
            Employee item = itemList.get(position);

            holder.txtName.setText(item.getName());
            holder.txtEcode.setText(item.getTitle());
            holder.txtDepartment.setText(item.getDepartment());
            String strGender = item.getGender() != null ? item.getGender().toLowerCase() : "";
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

            // The photo is Base64 text. Null, empty and the literal string "null" all fall back to
            // the placeholder image.
            if (item.getProfileImage() != null && item.getProfileImage().length() > 0 && !item.getProfileImage().equals("null")) {
                byte[] encodeByte = Base64.decode(item.getProfileImage().getBytes(), Base64.DEFAULT);
                Bitmap bMap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                holder.userPhoto.setImageBitmap(bMap);
            } else {
                holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            }
        } catch (Exception ex) {
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Order matters. Removals run first, so what is left is a subsequence of models. Additions can
     * then insert at target indexes, and moves fix the remaining order. Matching uses Employee
     * equality through contains and indexOf.
     */
    public void animateTo(List<Employee> models) {
        /*
         * Brings the adapter's collection in line with the given models, animating each change
         */
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Employee> newModels) {
        /*
         * Check if there is any removal, if any remove and animate the item
         */
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final Employee model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Employee> newModels) {
        /*
         * Check if there is any addition, if any add and animate the item
         */
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Employee model = newModels.get(i);
            if (!itemList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Employee> newModels) {
        /*
         * Check if there is any position change, if any, change position and animate the item
         */
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Employee model = newModels.get(toPosition);
            final int fromPosition = itemList.indexOf(model);

            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Employee removeItem(int position) {
        /*
         * Removes adapter item from the collection and refresh the recycle view.
         */
        final Employee model = itemList.remove(position);

        notifyItemRemoved(position);

        return model;
    }

    public void addItem(int position, Employee model) {
        /*
         * Adds new adapter object to the collection and refresh the recycle view.
         */
        itemList.add(position, model);

        notifyItemInserted(position);
    }

    /**
     * Remove-then-add at toPosition matches the shift that notifyItemMoved describes, so the list
     * and the view stay in step.
     */
    public void moveItem(int fromPosition, int toPosition) {
        /*
         * Move the adapter item from the collection to indicate a change in the position.
         */
        final Employee model = itemList.remove(fromPosition);

        itemList.add(toPosition, model);

        notifyItemMoved(fromPosition, toPosition);
    }
}
