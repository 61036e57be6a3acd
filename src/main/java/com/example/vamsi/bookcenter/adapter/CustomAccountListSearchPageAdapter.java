/*
 * Shows customer account ledger entries in a list. Each row is one CustomerAccountList bean from
 * the list passed to the constructor, rendered as a multi-line text block in a single TextView.
 * The adapter reads that list directly, so its size and order define the rows. getView rebuilds
 * the text for each position and reuses recycled row views.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.vamsi.bookcenter.R;
import com.example.vamsi.bookcenter.bean.CustomerAccountList;

import java.util.List;

public class CustomAccountListSearchPageAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<CustomerAccountList> accountItems;

    public CustomAccountListSearchPageAdapter(Activity activity, List<CustomerAccountList> accountItems) {
        this.activity = activity;
        this.accountItems = accountItems;
    }

    @Override
    public int getCount() {
        return accountItems.size();
    }

    @Override
    public Object getItem(int location) {
        return accountItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The inflater is fetched from the activity on the first getView call and cached in the
        // field for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.customeraccount2, null);


        final CustomerAccountList m = accountItems.get(position);


        TextView ledgernoview = (TextView) convertView.findViewById(R.id.ledgeno);

        // Seven labelled lines, each ending in a newline, such as "Ledger ID: 12\nDate: ...", fill
        // the one TextView.
        String temp = "Ledger ID: "+m.getLedgerNo()+"\n";
        temp += "Date: "+m.getAccountDate()+"\n";
        temp += "TID: "+m.gettidinaccount()+"\n";
        temp += "Description: "+m.getdescinaccount()+"\n";
        temp += "Title: "+m.gettitleinaccount()+"\n";
        temp += "Type: "+m.gettypeinaccount()+"\n";
        temp += "Total: "+m.gettotalamtinaccount()+"\n";

        ledgernoview.setText(temp);



        return convertView;
    }
}
