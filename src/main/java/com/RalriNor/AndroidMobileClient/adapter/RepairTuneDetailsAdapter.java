/*
 * Binds a list of detail records to rows, each showing a 1-based number and a label, and turns
 * taps on a row's name area or remove button into callbacks that carry the view id and position.
 * The type string given at construction picks the label. For "REPAIR" it is the name plus the
 * part; otherwise it is the name plus the node, falling back to the part or node alone when the
 * name is null or empty. Label margins are computed once from resources, and the last row gets a
 * wider right margin. Rows are recycled through a holder kept in each view's tag.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.view.listener.OnListItemClickListener;

import java.util.ArrayList;

public class RepairTuneDetailsAdapter extends BaseAdapter {


    private int mMarginLeft;
    private int mMarginRight;
    private String mType;
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mInflater;
    private OnListItemClickListener mOnListItemClickListener;
    private ArrayList<DNDetail> mDNDetailArrayList;

    public RepairTuneDetailsAdapter(Context mContext, ArrayList<DNDetail> mDNDetailArrayList, String currentType, OnListItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.mDNDetailArrayList = mDNDetailArrayList;
        this.mOnListItemClickListener = onItemClickListener;
        this.mType = currentType;
        mInflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
        // The last row's right margin is the add icon's minimum width plus one button height, e.g.
        // 48 + 48 gives 96 px.
        mMarginRight = mResources.getDrawable(R.drawable.mat_add_ditail).getMinimumWidth() + mResources.getDimensionPixelSize(R.dimen.button_height);
        // Twice the activity horizontal margin, e.g. 16 px gives 32. This is the left margin on
        // every row and the right margin on all but the last.
        mMarginLeft = 2 * (mResources.getDimensionPixelSize(R.dimen.activity_horizontal_margin));
    }

    @Override
    public int getCount() {
        return mDNDetailArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDNDetailArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify rows by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View row = convertView;

        if (row == null) {
            holder = new ViewHolder();
            row = mInflater.inflate(R.layout.activity_repair_tune_detail_item, null);

            holder.mContainer = row.findViewById(R.id.name_layout);
            holder.mName = (TextView) row.findViewById(R.id.detail_name1);
            holder.mPos = (TextView) row.findViewById(R.id.detail_num);
            holder.mRemoveBtn = (ImageButton) row.findViewById(R.id.button_remove_detail1);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Numbering starts at 1: position 0 is formatted as 1 through the detail_number string.
        holder.mPos.setText(String.format(mContext.getString(R.string.detail_number), position + 1));
        DNDetail item = (DNDetail) getItem(position);
        // mType must not be null here. Any value other than "REPAIR" takes the node branch.
        if (mType.equals("REPAIR")) {
            if (item.getName() != null && item.getName().length() != 0) {
                holder.mName.setText(item.getName() + " (" + item.getPart() + ")");
            } else holder.mName.setText(item.getPart());
        } else {
            if (item.getName() != null && item.getName().length() != 0) {
                holder.mName.setText(item.getName() + " (" + item.getNode() + ")");
            } else holder.mName.setText(item.getNode());
        }

        // The cast requires the label's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) holder.mName.getLayoutParams();

        // The last row leaves room on the right for the add button
        if (position == getCount() - 1) {
            layoutParams.setMargins(mMarginLeft, 0, mMarginRight, 0);
        } else layoutParams.setMargins(mMarginLeft, 0, mMarginLeft, 0);

        holder.mName.setLayoutParams(layoutParams);
        // New listeners are set on every bind so that a recycled row reports its current position,
        // not the one it had before.
        holder.mRemoveBtn.setOnClickListener(new Clicker(holder.mRemoveBtn.getId(), position));
        holder.mContainer.setOnClickListener(new Clicker(holder.mContainer.getId(), position));
        return row;
    }

    private class ViewHolder {
        View mContainer;
        TextView mName;
        TextView mPos;
        ImageButton mRemoveBtn;
    }

    private final class Clicker implements View.OnClickListener {
        private int viewId;
        private int position;

        private Clicker(int viewId, int position) {
            this.viewId = viewId;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Both cases forward the same call, and the stored viewId tells the listener which
            // view was tapped. Clicks from any other view are ignored.
            switch (view.getId()) {
                case R.id.button_remove_detail1:
                    mOnListItemClickListener.onItemClicked(viewId, position);
                    break;
                case R.id.name_layout:
                    mOnListItemClickListener.onItemClicked(viewId, position);
                    break;
            }
        }
    }
}
