/*
 * Shows a title-less dialog with an editable text field prefilled from an HTML-formatted string,
 * and returns the edited plain text to a callback when the footer is tapped. The constructor
 * stores the inputs and onCreate builds the views, so the header and footer setters work only
 * after onCreate has assigned those views.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;

import java.util.ArrayList;

public class EditTextDialog extends Dialog implements View.OnClickListener {

    private TextView mHeaderTextView;
    private EditText mEditText;
    private TextView mFooterTextView;

    private String mString;
    private int mTitleRes;

    private ArrayList<String> mList;
    private Context mContext;

    private OnTextChanged mListener;

    public interface OnTextChanged{

        void onTextChanged(String string);
    }

    public EditTextDialog(Context context, String e_text, int title,  OnTextChanged listener) {
        super(context);

        mContext = context;
        mString = e_text;
        mListener = listener;
        mTitleRes = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.etext_dialog);

        // The title resource id must name a text resource, or getText throws.
        CharSequence headerText = mContext.getText(mTitleRes);

        mHeaderTextView = findViewById(R.id.title_text);
        mHeaderTextView.setText(headerText);

        mFooterTextView = findViewById(R.id.footer_text);
        mFooterTextView.setOnClickListener(this);

        mEditText = findViewById(R.id.etext);
        try {
            mEditText.setText(Html.fromHtml(mString));
        }catch (Exception e){}
        try {
            // Places the cursor two characters before the end of the raw string, e.g. "hello" puts
            // it at 3; a null or too-short string, or an index past the shorter rendered text,
            // falls back to the start.
            mEditText.setSelection(mString.length() - 2);
        }catch (IndexOutOfBoundsException | NullPointerException e){
            mEditText.setSelection(0);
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
                // Sends the field's plain text, so formatting from the HTML input is not kept.
                mListener.onTextChanged(mEditText.getText().toString());
                dismiss();
                break;
        }

    }
}
