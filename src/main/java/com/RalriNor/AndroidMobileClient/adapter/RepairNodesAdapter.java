/*
 * Supplies spinner rows for a list of repair nodes, showing each element's getNode text. The
 * adapter keeps the list in its own field instead of passing it to the superclass, so the count
 * and the row views read that field. getServerNodeByPositionId returns the element at a selected
 * position. The closed spinner reuses recycled rows, while each drop-down row is inflated from its
 * own layout.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;

import java.util.ArrayList;

public class RepairNodesAdapter extends ArrayAdapter<DNRepairNode> {

    private ArrayList<DNRepairNode> DNRepairNodes;
    private LayoutInflater mInflater;

    public RepairNodesAdapter(Context context, int resourceId,
                              ArrayList<DNRepairNode> DNRepairNodes) {
        // The list is not given to the superclass, so the base adapter's own storage stays empty
        // and the overrides below read the field instead.
        super(context, resourceId);
        this.DNRepairNodes = DNRepairNodes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return DNRepairNodes.size();
    }

    public DNRepairNode getServerNodeByPositionId(int position) {
        return DNRepairNodes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(R.layout.gas_station_spinner_item, parent,
                    false);
        }
        holder = (TextView) row
                .findViewById(R.id.gas_station_spinner_item_text);
        if (DNRepairNodes.get(position) != null) {
            holder.setText(DNRepairNodes.get(position).getNode());
        } else {
            // A null element gets a single space so that a recycled row does not keep showing its
            // previous text.
            holder.setText(" ");
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.repair_nodes_spinner_drop_down_item, parent, false);

        TextView item = (TextView) view.findViewById(R.id.text);
        item.setText(DNRepairNodes.get(position).getNode());
        return view;
    }

}
