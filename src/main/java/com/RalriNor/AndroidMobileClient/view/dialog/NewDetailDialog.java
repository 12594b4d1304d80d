/*
 * Edits one detail record in a title-less dialog, either creating a new DNDetail or changing a
 * given one, and hands it to a DetailChangeListener once validation passes. The node and part
 * fields open ListDialog pickers filled from DatabaseManager; the part field is used only in
 * "REPAIR" mode, and its list is reloaded whenever a node is picked. A TextWatcher keyed on view
 * id copies the typed fields into the shared DNDetail as the user types, so OK validates that
 * object directly.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.listener.DetailChangeListener;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NewDetailDialog extends Dialog implements View.OnClickListener {
    private int MODE_CREATE = 1;
    private int MODE_UPDATE = 2;
    /**
     * Set by the constructor: MODE_UPDATE for the five-argument one and MODE_CREATE for the
     * three-argument one; onCreate branches on it.
     */
    private int MODE = -1;

    private MaterialEditText mNodesTextView;
    private MaterialEditText mDetailsTextView;

    private MaterialEditText mWorkNameEditText;

    private MaterialEditText mManufacturerEditText;
    private MaterialEditText mModelEditText;
    private MaterialEditText mDetailPriceEditText;

    private DetailChangeListener mListener;

    private Activity mActivity;

    private int mPos;

    private DNDetail mDNDetail;
    /**
     * Compared to "REPAIR"; any other value is treated as the non-repair form, where the part
     * field is hidden and a work name is required.
     */
    private String mCurrentMode = new String();

    private ArrayList<DNRepairNode> mDNRepairNodes;
    private ArrayList<DNDetail> mDNDetails;

    /**
     * The given DNDetail is edited in place, and pos is handed back unchanged in onDetailModified.
     */
    public NewDetailDialog(Activity context, String mode, int pos, DNDetail mDNDetail, DetailChangeListener listener) {
        super(context);

        mActivity = context;
        mCurrentMode = mode;
        mListener = listener;
        mPos = pos;
        this.mDNDetail = mDNDetail;

        MODE = MODE_UPDATE;
    }

    public NewDetailDialog(Activity context, String mode, DetailChangeListener listener) {
        super(context);

        mActivity = context;
        mCurrentMode = mode;
        mListener = listener;

        MODE = MODE_CREATE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_detail);
        mNodesTextView = findViewById(R.id.node_layout);
        mNodesTextView.setOnClickListener(this);
        // Nodes are loaded on each onCreate; their order sets the row positions in the node
        // picker.
        mDNRepairNodes = DatabaseManager.getInstance(mActivity).getNodes();
        ArrayList<String> finalNodes = new ArrayList<>();
        for (int i = 0; i < mDNRepairNodes.size(); i++){
            String node = mDNRepairNodes.get(i).getNode();
            finalNodes.add(node);
        }
        mDetailsTextView = findViewById(R.id.part_layout);
        if (mCurrentMode.equals("REPAIR")) {
            mDetailsTextView.setOnClickListener(this);
        } else {
            mDetailsTextView.setVisibility(View.GONE);
        }

        mWorkNameEditText = findViewById(R.id.name_layout);
        // Each watcher keeps its view id, so one watcher class can write into the matching
        // DNDetail field.
        mWorkNameEditText.addTextChangedListener(new TextChangeListener(mWorkNameEditText.getId()));

        mManufacturerEditText = findViewById(R.id.manufacturer_edit_text);
        mManufacturerEditText.addTextChangedListener(new TextChangeListener(mManufacturerEditText.getId()));

        mModelEditText = findViewById(R.id.model_edit_text);
        mModelEditText.addTextChangedListener(new TextChangeListener(mModelEditText.getId()));

        mDetailPriceEditText = findViewById(R.id.detail_price_edit_text);
        mDetailPriceEditText.addTextChangedListener(new TextChangeListener(mDetailPriceEditText.getId()));

        findViewById(R.id.button_ok).setOnClickListener(this);

        // In edit mode the setText calls in initModeEdit fire these watchers, so each typed
        // field's value is written back into mDNDetail; the watchers are attached first, and
        // mDNDetail must exist before any text changes.
        if (MODE == MODE_CREATE) {
            initModeCreate();
        } else {
            initModeEdit();
        }
    }

    private void initModeCreate() {
        mDNDetail = new DNDetail();
        TextView textView = findViewById(R.id.title_text);
        textView.setText(getContext().getString(R.string.add_detail));
    }

    private void initModeEdit() {
        TextView textView = findViewById(R.id.title_text);
        textView.setText(getContext().getString(R.string.edit_detail));

        // Node and part have no watchers, so these lines only display values already in mDNDetail.
        mNodesTextView.setText(mDNDetail.getNode());
        mDetailsTextView.setText(mDNDetail.getPart());
        mWorkNameEditText.setText(mDNDetail.getName());
        mManufacturerEditText.setText(mDNDetail.getManufacturer());
        mModelEditText.setText(mDNDetail.getModel());
        // The price text passes back through the price watcher; if it does not parse as a
        // BigDecimal, the stored price is kept.
        mDetailPriceEditText.setText(Utils.formatDoubleToString(mDNDetail.getDetailPrice()));

        // Loads the parts of the existing node, so the part picker works without picking the node
        // again.
        fillDetailsList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                //checkData
                if (isDetailCorrect()) {
                    if (MODE == MODE_CREATE) {
                        mListener.onDetailCreated(mDNDetail);
                    } else {
                        mListener.onDetailModified(mPos, mDNDetail);
                    }
                    dismiss();
                }
                break;
            case R.id.node_layout:
                treatClickOnNodeBlock();

                break;
            case R.id.part_layout:
                // A node id of 0 means no node is picked yet, so the part picker does not open.
                if (mDNDetail.getNodeId() != 0) {
                    treatClickOnDetailBlock();
                }

                break;

        }

    }

    private void fillDetailsList() {
        // Replaces the part list with the parts of the current node.
        mDNDetails = DatabaseManager.getInstance(mActivity).getDetailsByNodeId(mDNDetail.getNodeId());
    }

    private void treatClickOnNodeBlock() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < mDNRepairNodes.size(); i++) {
            list.add(String.valueOf(mDNRepairNodes.get(i).getNode()));
        }

        // Row positions match mDNRepairNodes indexes because the list is built in the same order.
        new ListDialog(mActivity, list, R.string.no_select_node, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int pos) {
                mNodesTextView.setText(mDNRepairNodes.get(pos).getNode());
                mDNDetail.setNode(mDNRepairNodes.get(pos).getNode());
                mDNDetail.setNodeId(mDNRepairNodes.get(pos).getId());

                // Picking a node clears any chosen part, since the part list is reloaded for the
                // new node.
                mDetailsTextView.setText("");
                mDNDetail.setPartId(0);
                mDNDetail.setPart("");

                fillDetailsList();

            }
        }).show();
    }

    private void treatClickOnDetailBlock() {
        // Any exception while building or showing the picker is swallowed, and no picker appears.
        try {
            ArrayList<String> list = new ArrayList<>();

            for (int i = 0; i < mDNDetails.size(); i++) {
                list.add(String.valueOf(mDNDetails.get(i).getName()));
            }

            new ListDialog(mActivity, list, R.string.no_select_detail, new ListDialog.OnItemClicked() {
                @Override
                public void onItemClicked(int pos) {

                    mDetailsTextView.setText(mDNDetails.get(pos).getName());
                    mDNDetail.setPart(mDNDetails.get(pos).getName());
                    mDNDetail.setPartId(mDNDetails.get(pos).getPartId());

                }
            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Checks run in order and stop at the first failure: node, then the part in REPAIR mode or the
     * work name otherwise, then the name. For example, in REPAIR mode with node id 5 and part id
     * 0, the part field gets an error and false is returned.
     */
    private boolean isDetailCorrect() {
        if (mDNDetail.getNodeId() == 0 || mDNDetail.getNode() == null || mDNDetail.getNode().length() == 0) {
            mNodesTextView.setError(getContext().getString(R.string.no_select_node));
            mDetailsTextView.setError(getContext().getString(R.string.no_select_detail));
            return false;
        }
        if (mCurrentMode.equals("REPAIR")) {
            if (mDNDetail.getPartId() == 0) {
                mDetailsTextView.setError(getContext().getString(R.string.no_select_detail));
                return false;
            }
        } else {
            if (mWorkNameEditText.getText().length() == 0) {
                mWorkNameEditText.setError(getContext().getString(R.string.required_field));
                return false;
            }
        }
        // In REPAIR mode a missing name is stored as an empty string instead of failing.
        if (mDNDetail.getName() == null || mDNDetail.getName().length() == 0) {
            if (!mCurrentMode.equals("REPAIR")) {
                mDetailsTextView.setError(getContext().getString(R.string.required_field_short));
                return false;
            } else {
                mDNDetail.setName("");
            }
        }
        // Missing manufacturer and model become empty strings, so the listener gets no null for
        // them.
        if (mDNDetail.getManufacturer() == null || mDNDetail.getManufacturer().length() == 0) {
            mDNDetail.setManufacturer("");
        }
        if (mDNDetail.getModel() == null || mDNDetail.getModel().length() == 0) {
            mDNDetail.setModel("");
        }

        return true;
    }


    /**
     * Routes each text change to one DNDetail field, chosen by the view id given at construction.
     */
    private final class TextChangeListener implements TextWatcher {
        private int id;

        TextChangeListener(int id) {
            this.id = id;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (this.id) {
                case R.id.name_layout:
                    mDNDetail.setName(s.toString());
                    break;
                case R.id.detail_price_edit_text:
                    // Empty text sets the price to 0.0 and "12.5" sets 12.5, while a partial entry
                    // such as "." throws NumberFormatException and leaves the last price.
                    if (s.toString().length() != 0) {
                        try {
                            double price = new BigDecimal(s.toString()).doubleValue();
                            mDNDetail.setDetailPrice(price);
                        } catch (NumberFormatException e) {
                            // Incomplete number while typing: keep the previous price.
                        }
                    } else {
                        mDNDetail.setDetailPrice(0.0);
                    }
                    break;
                case R.id.manufacturer_edit_text:
                    mDNDetail.setManufacturer(s.toString());
                    break;
                case R.id.model_edit_text:
                    // An empty model is stored as a new empty string rather than null.
                    if (s.length() == 0) {
                        mDNDetail.setModel(new String());
                    } else {
                        mDNDetail.setModel(s.toString());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * beforeTextChanged and afterTextChanged are required by TextWatcher and do nothing here.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
