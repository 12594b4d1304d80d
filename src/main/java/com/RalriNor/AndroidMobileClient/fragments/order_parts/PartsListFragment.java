/*
 * Shows a repair order's parts as an expandable list in which each part is one group with a single
 * child that holds its editable fields. The fragment and its adapter share one list object, taken
 * from the activity's order entity, so edits made in the child view's dialogs change the same
 * entries the fragment validates. Only one group is open at a time, and the adapter's
 * currentEditPart records which one. The part-search dialog reports its choice through getParts,
 * which writes it into the part at currentEditPart. The add button appends a part only when every
 * existing part reports filled, and it is hidden once there are five parts; the activity calls
 * isPartsFillCorrect to validate the list and switch on error marks.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_parts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.OrderRepairPartsActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.PartListFragmentDialog;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderPartItem;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderPartsItem;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderSectionItem;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;

import java.util.ArrayList;

public class PartsListFragment extends Fragment implements PartListFragmentDialog.GetParts, OrderRepairPartsActivity.IsPartsFillCorrect {

    private ExpandableListView mExpandableListView;
    private ImageView mAddDetailButton;
    /**
     * Categories supplied by the activity; they feed the category picker and the id-to-title
     * lookup, and may be null, which selectCategoryItemByID checks.
     */
    private ArrayList<DNOrderSectionItem> sectionItems;
    private PartListFragmentDialog partListFragmentDialog;
    private LayoutInflater mLayoutInflater;

    /**
     * The same list instance is handed to the adapter as mGroups, so adding or removing here
     * changes what the adapter draws.
     */
    private ArrayList<DNOrderPartsItem> DNOrderPartsItems;
    private ExpListAdapter mExpAdapter;
    /**
     * Picker labels. sideItems is read at sideOfDetail - 1 because side 0 means no side chosen.
     * typeItems and stateItems are indexed directly by typeOfDetail and stateOfDetail, with index
     * 0 being the "all" label.
     */
    private ArrayList<String> sideItems,
            typeItems,
            stateItems;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().sendScreenTracking(PartsListFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parts_list, container, false);

        // Inflater for the header and footer, which are inflated without a parent because the list
        // view adds them itself.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mExpandableListView = v.findViewById(R.id.exListView);
        // The parts list comes from the hosting activity, so this fragment only works inside
        // OrderRepairPartsActivity and would throw on the cast anywhere else.
        DNOrderPartsItems = ((OrderRepairPartsActivity) getActivity()).getOrderEntity().getPartsItems();

        View header = mLayoutInflater.inflate(R.layout.order_parts_header, null);
        View footer = mLayoutInflater.inflate(R.layout.footer_with_padding, null);

        mAddDetailButton = header.findViewById(R.id.order_new_detail_btn);
        mAddDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new part can be added only when every current part is filled; otherwise
                    // the error flag is raised and the list redrawn so that empty fields get
                    // marked.
                    if (isFillCorrect()) {
                        try {
                            DNOrderPartsItem consumableItem = new DNOrderPartsItem();
                            // Parts added by the button start at type 1 and state 1, which show
                            // the "original" and "new part" labels, while the placeholder created
                            // for an empty list starts at 0, the "all" label.
                            consumableItem.setTypeOfDetail(1);
                            consumableItem.setStateOfDetail(1);

                            DNOrderPartsItems.add(consumableItem);
                            // The new part is the last entry, so with two parts the size becomes 3
                            // and group index 2 is expanded for editing.
                            int nIndex = DNOrderPartsItems.size();
                            mExpAdapter.setCurrentEditPart(nIndex - 1);
                            // Errors are switched off so the freshly added, still empty part is
                            // not drawn with error marks straight away.
                            mExpAdapter.setIsShowError(false);
                            mExpAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Re-evaluated after adding, so appending the fifth part hides the button.
                        refreshAddButton();
                    } else {
                        mExpAdapter.setIsShowError(true);
                        mExpAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), R.string.alert_doesnt_filled_details, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs before the adapter exists; it depends only on the list size.
        refreshAddButton();

        // Guarantees at least one group, so a new order opens with one part ready to edit.
        if(DNOrderPartsItems.isEmpty()) {
            DNOrderPartsItem consumableItem = new DNOrderPartsItem();
                consumableItem.setTypeOfDetail(0);
                consumableItem.setStateOfDetail(0);

            DNOrderPartsItems.add(consumableItem);
        }

        // The adapter keeps the reference to DNOrderPartsItems rather than a copy, so later adds
        // and removes only need notifyDataSetChanged.
        mExpAdapter = new ExpListAdapter(getActivity(), DNOrderPartsItems);

        mExpandableListView.addHeaderView(header);
        mExpandableListView.addFooterView(footer);
        mExpandableListView.setAdapter(mExpAdapter);
        // Opens the first part. This comes after setAdapter because setCurrentEditPart collapses
        // groups using the list view's adapter and then expands one.
        mExpAdapter.setCurrentEditPart(0);

        // One dialog instance is reused for every part search, with this fragment registered to
        // receive the selected part.
        partListFragmentDialog = new PartListFragmentDialog();
        partListFragmentDialog.setGetParts(this);

        // getChildView reads these label lists when it builds a child; they are filled here,
        // before the view is returned.
        sectionItems = ((OrderRepairPartsActivity)getActivity()).getSectionItems();
        sideItems = new ArrayList<>();
            sideItems.add(getString(R.string.left_side));
            sideItems.add(getString(R.string.right_side));
            sideItems.add(getString(R.string.all));

        typeItems = new ArrayList<>();
            typeItems.add(getString(R.string.all));
            typeItems.add(getString(R.string.original));
            typeItems.add(getString(R.string.other_parts));

        stateItems = new ArrayList<>();
            stateItems.add(getString(R.string.all));
            stateItems.add(getString(R.string.new_part));
            stateItems.add(getString(R.string.used_part));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((OrderRepairPartsActivity) getActivity()).setIsPartsFillCorrect(this);
    }

    /**
     * Returns true for an empty list and false as soon as any part reports it is not filled.
     */
    private boolean isFillCorrect(){
        for(DNOrderPartsItem consumableItem: DNOrderPartsItems){
            if(!consumableItem.isFill())
                return false;
        }

        return true;
    }

    private boolean isFillCorrect(int pos){


        return false;
    }

    private void refreshAddButton() {
        // Five parts is the limit: at five or more the add button disappears, and below five it
        // shows again.
        if (DNOrderPartsItems.size() >= 5) {
            mAddDetailButton.setVisibility(View.GONE);
        } else {
            mAddDetailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses every group so that a following expandGroup leaves only one open; any exception is
     * printed and ignored.
     */
    private void collapseAllGroups() {
        try {
            int nCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < nCount; i++) {
                mExpandableListView.collapseGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for a category title by id. It returns an empty string when sectionItems is
     * null or no id matches.
     */
    private String selectCategoryItemByID(int id) {
        if (sectionItems != null) {
            for (DNOrderSectionItem item : sectionItems) {
                if (item.getId() == id) {
                    return item.getTitle();
                }
            }
        }

        return "";
    }

    // Implemented interface for Get parts dialog.
    @Override
    public void getParts(DNOrderPartItem item) {
        try {
            // The selection goes to the part at currentEditPart, not to whichever child opened the
            // dialog. If that index is -1 because the user closed the group, get throws, the
            // exception is caught, and the choice is dropped.
            int currentEditPart = mExpAdapter.getCurrentEditPart();
            DNOrderPartsItem editingConsumableItem = DNOrderPartsItems.get(currentEditPart);
            editingConsumableItem.setDetailID(item.getPartId());
            editingConsumableItem.setDetailName(item.getPartTitle());
            editingConsumableItem.setIsHasSide(item.getPartSide());
            // The category name is looked up in sectionItems from the part's section id, so an id
            // missing from that list leaves an empty category name.
            editingConsumableItem.setCategoryName(selectCategoryItemByID(item.getSectionId()));
            editingConsumableItem.setCategoryId(item.getSectionId());
            mExpAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Implemented interface for checking fill parts
    @Override
    public boolean isPartsFillCorrect() {
        // The error flag is raised before the check so that the redraw marks empty fields whatever
        // the result; the return value is the all-filled check itself.
        mExpAdapter.setIsShowError(true);
        mExpAdapter.notifyDataSetChanged();
        return isFillCorrect();
    }

    /**
     * Adapter in which every group is a part from the shared list and its single child is that
     * same part's editing form; it also tracks the open group and whether empty fields should be
     * marked.
     */
    private class ExpListAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private ArrayList<DNOrderPartsItem> mGroups;
        /**
         * Index of the open group, or -1 when the user has closed it by tapping its header or
         * removed it.
         */
        private int currentEditPart;
        /**
         * When true, getChildView marks empty part, category and side fields with an error.
         */
        private boolean isShowError = false;
        public ExpListAdapter(Context context, ArrayList<DNOrderPartsItem> groups) {
            mContext = context;
            mGroups = groups;
        }

        public boolean isShowError() {
            return isShowError;
        }

        public void setIsShowError(boolean isShowError) {
            this.isShowError = isShowError;
        }

        public void setCurrentEditPart(int currentEditPart) {
            L.logMsg("setCurrentEditPart()", "1");
            // Only non-negative indices within this bound are accepted; otherwise the call does
            // nothing and the previous index stays.
            if(currentEditPart >= 0 && currentEditPart <= mGroups.size()) {
                L.logMsg("setCurrentEditPart()", "1");
                    this.currentEditPart = currentEditPart;
                    // Every group is collapsed first, so only the chosen group is left expanded.
                    collapseAllGroups();
                L.logMsg("setCurrentEditPart()", "1");
                    mExpandableListView.expandGroup(this.currentEditPart, true);
                L.logMsg("setCurrentEditPart()", "1");
            }
        }

        public int getCurrentEditPart() {
            return currentEditPart;
        }

        @Override
        public int getGroupCount() {
            L.logMsg("getGroupCount()", String.format("mGroups.size() = %d", mGroups.size()));
            return mGroups.size();
        }

        public int getChildrenCount(int groupPosition) {
            L.logMsg("getChildrenCount()", "1");
            // Each part has exactly one child, the form with its fields.
            return 1;
        }

        public Object getGroup(int groupPosition) {
            L.logMsg("getGroup()", "1");
            return mGroups.get(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            L.logMsg("getChild()", "1");
            // The child's data object is the group's own part, because the form edits that part
            // directly.
            return mGroups.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            L.logMsg("getGroupId()", "1");
            // Group and child ids are simply their positions.
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            L.logMsg("getChildId()", "1");
            return childPosition;
        }

        public boolean hasStableIds() {
            L.logMsg("hasStableIds()", "1");
            return true;
        }

        public View getGroupView(final int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh view is inflated on every call; convertView is never reused, so every
                // listener set below belongs to this one view.
                convertView = inflater.inflate(R.layout.order_part_open_closed, null);
                L.logMsg("groupView()", "1");
                L.logMsg("groupView()", "2");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.logMsg("groupView()", "3");
                        // A tap on the header toggles that group: tapping the open group closes it
                        // and sets currentEditPart to -1, and tapping any other group opens it and
                        // makes it current, with all others closed first.
                        collapseAllGroups();
                        if (currentEditPart == groupPos) {
                            currentEditPart = -1;
                            mExpandableListView.collapseGroup(groupPos);
                        } else {
                            currentEditPart = groupPos;
                            mExpandableListView.expandGroup(groupPos, true);
                        }
                    }
                });
                L.logMsg("groupView()", "4");
                // Redraws of the current group expand it again and show the up arrow without the
                // divider; every other group shows the down arrow and the divider.
                if (groupPos == currentEditPart) {
                    L.logMsg("groupView()", "5");
                    mExpandableListView.expandGroup(groupPos, true);
                    convertView.findViewById(R.id.divider_id).setVisibility(View.GONE);
                    ((ImageView) convertView.findViewById(R.id.expand_collapse_icon)).setImageResource(R.drawable.mat_arrow_up);
                    L.logMsg("groupView()", "6");
                } else {
                    L.logMsg("groupView()", "7");
                    convertView.findViewById(R.id.divider_id).setVisibility(View.VISIBLE);
                    ((ImageView) convertView.findViewById(R.id.expand_collapse_icon)).setImageResource(R.drawable.mat_arrow_down);
                    L.logMsg("groupView()", "8");
                }

                L.logMsg("groupView()", "9");
                TextView tvNum = (TextView) convertView.findViewById(R.id.detail_num);
                TextView tv = (TextView) convertView.findViewById(R.id.detail_name1);
                L.logMsg("groupView()", "10");
                // Numbers are 1-based, so group 0 is labelled with detail_number formatted with 1.
                tvNum.setText(String.format(getString(R.string.detail_number), groupPos + 1));

                tv.setText(DNOrderPartsItems.get(groupPos).getDetailName());
                L.logMsg("groupView()", "11");
                // With no part name yet, the number text is moved into the name field and the
                // separate number view is hidden, so an unnamed part still shows a label.
                if (DNOrderPartsItems.get(groupPos).getDetailName() == null || DNOrderPartsItems.get(groupPos).getDetailName().equals("")) {
                    L.logMsg("groupView()", "12");
                    tvNum.setVisibility(View.GONE);
                    tv.setText(tvNum.getText().toString());
                } else {
                    L.logMsg("groupView()", "13");
                    tvNum.setVisibility(View.VISIBLE);
                }
                L.logMsg("groupView()", "14");
                convertView.findViewById(R.id.button_remove_detail1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the removal currentEditPart is shifted so it still points at the
                        // same part. For example, with part 3 open, removing part 1 moves it to 2,
                        // and removing the open part itself clears it to -1.
                        DNOrderPartsItems.remove(groupPos);
                        if (groupPos < currentEditPart) {
                            currentEditPart--;
                        } else if (groupPos == currentEditPart) {
                            currentEditPart = -1;
                        }
                        // The list is refreshed before the open group is expanded again, so
                        // expandGroup works on the updated group count.
                        mExpAdapter.notifyDataSetChanged();
                        collapseAllGroups();
                        if (currentEditPart >= 0) {
                            mExpandableListView.expandGroup(currentEditPart, true);
                        }
                        // Removing a part can bring the count below five, which shows the add
                        // button again.
                        refreshAddButton();
                    }
                });
            } catch (Exception e) {
                L.logMsg("groupView()", "15");
                e.printStackTrace();
            }
            L.logMsg("groupView()", "16");
            return convertView;
        }

        public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // As with groups, a new child view is inflated on every call, and its listeners
            // capture groupPos and the field views of this instance.
            convertView = inflater.inflate(R.layout.order_part_open_layout, null);
            L.logMsg("getChildView()", "1");
            final MaterialEditText mPartName = convertView.findViewById(R.id.node_layout);
            final MaterialEditText mCategoryName = convertView.findViewById(R.id.category_layout);
            final MaterialEditText mSide = convertView.findViewById(R.id.side_of_part_view);
            final MaterialEditText mTypeEditText = convertView.findViewById(R.id.category_of_part_edit_text);
            final MaterialEditText mStateEditText = convertView.findViewById(R.id.type_of_part_edit_text);
            L.logMsg("getChildView()", "2");
            try {
                L.logMsg("getChildView()", "3");
                // The side field is shown only for parts that have a side; this flag is set from
                // the chosen catalogue part in getParts.
                if (mGroups.get(groupPos).isHasSide()) {
                    L.logMsg("getChildView()", "4");
                    convertView.findViewById(R.id.side_of_part_view_block).setVisibility(View.VISIBLE);
                    L.logMsg("getChildView()", "5");
                } else {
                    L.logMsg("getChildView()", "6");
                    convertView.findViewById(R.id.side_of_part_view_block).setVisibility(View.GONE);
                    L.logMsg("getChildView()", "7");
                }

                L.logMsg("getChildView()", "8");
                mPartName.setText(mGroups.get(groupPos).getDetailName());
                L.logMsg("getChildView()", "9");
                mCategoryName.setText(mGroups.get(groupPos).getCategoryName());
                L.logMsg("getChildView()", "10");
                // Type and state are stored as positions in the label lists, so a stored value of
                // 1 shows typeItems[1]. A value outside 0 to 2 throws, and the catch below then
                // skips the rest of this block, including the click listeners.
                mTypeEditText.setText(typeItems.get(mGroups.get(groupPos).getTypeOfDetail()));
                mStateEditText.setText(stateItems.get(mGroups.get(groupPos).getStateOfDetail()));

                // A side of 0 means no side chosen, which leaves the field empty; a stored value
                // of 2 shows sideItems[1].
                if (mGroups.get(groupPos).getSideOfDetail() != 0) {
                    L.logMsg("getChildView()", "15");
                    mSide.setText(sideItems.get(mGroups.get(groupPos).getSideOfDetail() - 1));
                    L.logMsg("getChildView()", "16");
                }
                L.logMsg("getChildView()", "17");
                mPartName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.logMsg("getChildView()", "18");
                        // Opens the part search. Its result comes back through getParts, which
                        // writes it into the part at currentEditPart.
                        partListFragmentDialog.show(getFragmentManager(), "find-parts");
                    }
                });
                L.logMsg("getChildView()", "19");
                mCategoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Titles are listed in the same order as sectionItems, so the picked
                        // position indexes sectionItems directly.
                        ArrayList<String> mArrayList = new ArrayList<>();
                        
                        for (DNOrderSectionItem item : sectionItems) {
                            mArrayList.add(item.getTitle());
                        }
                        
                        ListDialog listDialog = new ListDialog(getActivity(), mArrayList, R.string.select_part_category, new ListDialog.OnItemClicked() {
                            @Override
                            public void onItemClicked(int position) {
                                DNOrderSectionItem sectionItem = sectionItems.get(position);
                                mCategoryName.setText(sectionItem.getTitle());
                                // Both id and title are stored, and only this child's text is
                                // updated; the list is not redrawn.
                                mGroups.get(groupPos).setCategoryId(sectionItem.getId());
                                mGroups.get(groupPos).setCategoryName(sectionItem.getTitle());
                            }
                        });
                        listDialog.show();
                    }
                });
                L.logMsg("getChildView()", "20");
                mSide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListDialog listDialog = new ListDialog(getActivity(), sideItems, R.string.side_of_detail, new ListDialog.OnItemClicked() {
                            @Override
                            public void onItemClicked(int position) {
                                mSide.setText(sideItems.get(position));
                                // The side is stored as position + 1 so that 0 keeps meaning not
                                // chosen; picking the third label, "all" at index 2, stores 3.
                                mGroups.get(groupPos).setSideOfDetail(position + 1);
                            }
                        });
                        listDialog.show();
                    }
                });
                L.logMsg("getChildView()", "21");
                mTypeEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListDialog listDialog = new ListDialog(getActivity(), typeItems, R.string.type_of_detail, new ListDialog.OnItemClicked() {
                            @Override
                            public void onItemClicked(int position) {
                                mTypeEditText.setText(typeItems.get(position));
                                // The type is stored as the raw picker position, matching how it
                                // is read back through typeItems.
                                mGroups.get(groupPos).setTypeOfDetail(position);

                            }
                        });
                        listDialog.show();
                    }
                });
                L.logMsg("getChildView()", "22");
                mStateEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListDialog listDialog = new ListDialog(getActivity(), stateItems, R.string.state_of_detail, new ListDialog.OnItemClicked() {
                            @Override
                            public void onItemClicked(int position) {
                                mStateEditText.setText(stateItems.get(position));
                                // The state is likewise stored as the raw position into
                                // stateItems.
                                mGroups.get(groupPos).setStateOfDetail(position);
                            }
                        });
                        listDialog.show();
                    }
                });
            } catch (Exception e) {
                L.logMsg("getChildView()", "23");
                e.printStackTrace();
            }
            L.logMsg("getChildView()", "24");

            // Only when errors are switched on, each field whose displayed text is empty gets an
            // error mark; the check reads the text in the views, not the part's fields.
            if (isShowError) {
                L.logMsg("getChildView()", "25");
                if (mPartName.getText().toString().isEmpty()) {
                    mPartName.setError("");
                }
                L.logMsg("getChildView()", "26");
                if (mCategoryName.getText().toString().isEmpty()) {
                    mCategoryName.setError("");
                }
                L.logMsg("getChildView()", "27");
                if (mSide.getText().toString().isEmpty()) {
                    mSide.setError("");
                }
                L.logMsg("getChildView()", "28");
            }

            L.logMsg("getChildView()", "29");
            return convertView;
        }

        /**
         * Children report themselves selectable, so the list lets them receive clicks.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
