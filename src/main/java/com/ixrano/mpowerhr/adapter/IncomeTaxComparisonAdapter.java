/*
 * Fills a six-row RecyclerView list comparing a tax computation under old and new regimes. No data
 * is passed in: every row gets the same three constant texts, and the stored Context is not read
 * while binding.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

public class IncomeTaxComparisonAdapter  extends RecyclerView.Adapter<IncomeTaxComparisonAdapter.MyViewHolder> {

    public Context mContext;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTaxComputation, txtOldRegime, txtNewRegime;


        public MyViewHolder(View view) {
            super(view);
            try {
                // If a lookup throws, the later fields stay null and onBindViewHolder throws
                // inside its own try, so that row stays blank.
                txtTaxComputation = (TextView) view.findViewById(R.id.txtTaxComputation);
                txtOldRegime = (TextView) view.findViewById(R.id.txtOldRegime);
                txtNewRegime = (TextView) view.findViewById(R.id.txtNewRegime);

            } catch (Exception dbe) {
            }
        }
    }


    public IncomeTaxComparisonAdapter( Context mContext) {

        this.mContext = mContext;
    }

    @Override
    public IncomeTaxComparisonAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_income_tax_comparison_item, parent, false);
        return new IncomeTaxComparisonAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IncomeTaxComparisonAdapter.MyViewHolder holder, int position) {
        try {
            holder.txtTaxComputation.setText("Gross Salary");
            holder.txtOldRegime.setText("40000");
            holder.txtNewRegime.setText("30000");
        } catch (Exception dbe) {

        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 6 whatever the data, and each of those rows binds the same
        // constant texts.
        return 6;
    }


}
