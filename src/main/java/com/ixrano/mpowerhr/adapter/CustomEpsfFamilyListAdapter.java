/*
 * Lists FamilyMember dependents in RecyclerView rows showing name, relation, birth date and
 * school-going values, and lets a caller remove a row. onCreateViewHolder inflates each row,
 * MyViewHolder caches its views, and onBindViewHolder fills them from the shared itemList.
 * removeItem reports the removed member's family id through DeleteFamilyMemberListener, then drops
 * the member from the list and tells the RecyclerView which position went away.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.FamilyMember;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfFamilyListAdapter extends RecyclerView.Adapter<CustomEpsfFamilyListAdapter.MyViewHolder> {
    /**
     * Receives the family id of a member just before removeItem takes that member out of the list.
     */
    public interface DeleteFamilyMemberListener{
        void getFamilyMemberId(String family_member_id);
    }

    public DeleteFamilyMemberListener listener;

    public CustomEpsfFamilyListAdapter(List<FamilyMember> itemList, DeleteFamilyMemberListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    public List<FamilyMember> itemList;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName,txtRelation, txtDate, txtSchool;

        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = view.findViewById(R.id.txtName);
                txtRelation = view.findViewById(R.id.txtRelation);
                txtDate = view.findViewById(R.id.txtDate);
                txtSchool = view.findViewById(R.id.txtSchool);
                imgHoliday = view.findViewById(R.id.listImage);
            }
            catch(Exception e){}
        }
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * position must lie within itemList: get and remove throw otherwise, and nothing here catches
     * the exception. The id is read before the removal because afterwards the same position holds
     * the next member. With a null listener the item is still removed.
     */
    public void removeItem(int position)
    {
        if (listener != null)
        {
            listener.getFamilyMemberId(itemList.get(position).getFamily_id());
        }
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            FamilyMember mHoliday = itemList.get(position);

            holder.txtName.setText("Name: "+mHoliday.getDependent_name());

            String onBindDate= mHoliday.getDOB();
            // Only a non-null DOB is reformatted and given the "Date: " label. A null one is
            // passed to setText unchanged, and TextView shows that as empty text.
            if (onBindDate!=null)
                onBindDate= "Date: "+GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",onBindDate);

            holder.txtDate.setText(onBindDate);

            holder.txtRelation.setText("Relation: "+mHoliday.getDependent_relationship());

            holder.txtSchool.setText("School Going: "+mHoliday.getSchoolGoing());

            holder.imgHoliday.setImageResource(R.drawable.ic_mytask_list);

            // Parity of the position picks the background: even positions are white, odd ones
            // off-white.
            int lastPosition=position%2;

            holder.itemView.setBackgroundResource(lastPosition==0?R.color.palette_white:R.color.offWhite);
        }
        catch(Exception e) {

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_family_list_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
