/*
 * Shows a title-less dialog that lists strings, reports the tapped row to a callback and then
 * closes; the footer closes it without a callback. When the list is empty, an empty message
 * replaces the list view. Only the four-argument constructor stores the list, context, title and
 * listener that onCreate reads.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.RalriNor.AndroidMobileClient.R;

import java.util.ArrayList;

public class ListDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mHeaderTextView;
    private ListView mListView;
    private TextView mEmptyMessage;
    private TextView mFooterTextView;

    private ArrayList<String> mList;
    private Context mContext;

    private int mTitleRes;

    private OnItemClicked mListener;

    public interface OnItemClicked{

        void onItemClicked(int pos);
    }

    public ListDialog(Context context, ArrayList<String> list, int title,  OnItemClicked listener) {
        super(context);

        mContext = context;
        mList = list;
        mListener = listener;
        mTitleRes = title;
    }

    public ListDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_dialog);

        // The title resource id is read here, so it must name a text resource.
        CharSequence headerText = mContext.getText(mTitleRes);

        mHeaderTextView = findViewById(R.id.title_text);
        mHeaderTextView.setText(headerText);
        mEmptyMessage = findViewById(R.id.tvNoItems);
        mFooterTextView = findViewById(R.id.footer_text);
        mFooterTextView.setOnClickListener(this);

        mListView = findViewById(R.id.items_list_view);
        mListView.setOnItemClickListener(this);

        // The adapter is built on the passed list, so row positions match indexes in that list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.list_dialog_item, mList);
        mListView.setAdapter(adapter);

        invalidateList();
    }

    /**
     * Chooses which of the empty message and the list is visible; it runs once from onCreate, so
     * later changes to the list do not switch the views.
     */
    private void invalidateList(){
        if (mList.isEmpty()){
            mEmptyMessage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else {
            mEmptyMessage.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    public void setHeaderText(String string){
        mHeaderTextView.setText(string);
    }

    public void setHeaderText(int string){
        mHeaderTextView.setText(mContext.getText(string));
    }

    public void setFooterText(String string){
        mFooterTextView.setText(string);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.footer_text:
                // The footer just closes the dialog; the listener is not called.
                dismiss();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row index, e.g. the third row gives 2; callers use it to index their own
        // source list, as the node and part pickers do.
        mListener.onItemClicked(position);
        dismiss();
    }
}
