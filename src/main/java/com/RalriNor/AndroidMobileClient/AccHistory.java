/*
 * Shows the saved acceleration-test results as a list loaded through Main.dh, or a "not found"
 * panel when nothing is stored. Long-pressing a row opens a dialog with a single delete option.
 * That option removes the record from the database by its id and drops the same entry from the
 * list adapter. The activity keeps itself in a static field so the nested listeners can use it as
 * the dialog's context.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AccHistory extends Activity {
    /**
     * Set in onCreate to the running instance; the long-click listener builds its dialog with this
     * as context.
     */
    public static AccHistory ah = null;
    ArrayList<AccHstItem> historyItems;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.acchstview); 
        
        ah = this;
        
        TextView viewTitle = (TextView)findViewById(R.id.TextViewTitle);
        viewTitle.setText(R.string.txtAccHstTitle);
        
		// A null or empty result both lead to the else branch, which hides the list and shows the
		// not-found layout.
		historyItems = Main.dh.getAccEventsFromDb();
		
		if( (historyItems != null) && (historyItems.size() > 0) )
		{
			ListView lv = (ListView)findViewById(R.id.listviewAcc);
			
			final FetchAccHstAdapter adapter = new FetchAccHstAdapter(this, android.R.layout.simple_list_item_1, historyItems);
			lv.setAdapter(adapter);
			
			lv.setOnCreateContextMenuListener(this);
			
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Copied into a final local so the nested dialog listener can still tell which
					// row was long-pressed.
					final int selectedPosition = arg2;
					
					final CharSequence[] items = {getResources().getText(R.string.txtAccDelete)};
					AlertDialog.Builder builder = new AlertDialog.Builder(ah);
					
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	switch( item )
					    	{
					    	case 0:
					    		// The database row is deleted first, using the id of the pressed
					    		// entry; the adapter removal then updates the visible list.
					    		Main.dh.deletedAccEventFromDb(historyItems.get(selectedPosition).id);
					    		adapter.remove(historyItems.get(selectedPosition));
					    		break;
					    	}
					    }
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					
					// Returning true marks the long press as handled, so the context menu listener
					// registered above is not used for it.
					return true;
				}
	       	 });
			
			lv.setVisibility(View.VISIBLE);
			
			View noResText = findViewById(R.id.linLayNotFound);
			noResText.setVisibility(View.GONE);
			
			
		}
		else
		{
			View noResText = findViewById(R.id.linLayNotFound);
			noResText.setVisibility(View.VISIBLE);
			
			findViewById(R.id.listviewAcc).setVisibility(View.GONE);
		}
		

    }
}
