/*
 * Shows a list of PhoneCountry entries in an Android list widget, one text row per entry. addAll
 * swaps in a whole new list. getView fills each row from the layout given to the constructor, and
 * reuses recycled rows through a ViewHolder tag when the context is an Activity.
 */
package com.fenvoza.mta.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvoza.mta.phone.PhoneCountryCode.PhoneCountry;

import java.util.ArrayList;
import java.util.List;

public class PhoneCountryCodeAdapter extends ArrayAdapter<PhoneCountry>{

    /**
     * Layout resource that getView inflates; it must contain a TextView with the id
     * android.R.id.text1.
     */
    private int viewId;

    public PhoneCountryCodeAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId, new ArrayList<PhoneCountry>());
        viewId = textViewResourceId;
    }

    /**
     * Replaces the contents rather than appending: clear runs first, so a null list leaves the
     * adapter empty.
     */
    public void addAll(List<PhoneCountry> collection)
    {
        clear();
        if(collection != null) {
            for (PhoneCountry country : collection) {
                add(country);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View savedView = convertView;
        if(getContext() instanceof Activity) {
            ViewHolder holder;
            // A new row looks up its text view once and keeps it in the tag, and recycled rows
            // read it back, so every recycled row must have been built here.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                savedView = inflater.inflate(viewId, null, true);
                holder = new ViewHolder(1);
                holder.columns[0] = savedView.findViewById(android.R.id.text1);
                savedView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)savedView.getTag();
            }

            TextView textView = (TextView)holder.columns[0];
            textView.setText(getItem(position).toString());
        }
        else
        {
            savedView = super.getView(position, convertView, parent);
        }

        return savedView;
    }

    public static class ViewHolder
    {
        public View columns [];

        /*************************************************
         * Constructor
         */
        public ViewHolder(int columnCount)
        {
            columns = new View[columnCount];
        }
    }
}
