/*
 * Action-bar item whose click opens a popup menu for sorting the reminders list. The popup offers
 * three filters: all, date and mileage. It bolds the filter the reminders fragment currently uses
 * and shows that filter's arrow. Picking an entry sets index 0, 1 or 2 on the fragment and closes
 * the popup. The context is cast to Activity, and the popup view's context to DashboardActivity.
 */
package com.RalriNor.AndroidMobileClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;

public class RemindersActionProvider extends ActionProvider 
{

	Context mContext;
	
	public RemindersActionProvider(Context context) 
	{
		super(context);
		this.mContext = context;
		
	}

	@Override
	public View onCreateActionView() 
	{
		View root = View.inflate(mContext, R.layout.action_provider_history, null);
		
		root.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View newRoot) 
			{
				int[] location = new int[2];
				newRoot.getLocationOnScreen(location);
				int x = location[0]; 
				int y = location[1];
				int width = mContext.getResources().getDimensionPixelSize(R.dimen.sort_popup_width);
				// The height is three button heights, one for each sort option.
				int height = mContext.getResources().getDimensionPixelSize(R.dimen.button_height)*3;
				
				LinearLayout layout = (LinearLayout) ((Activity)mContext).findViewById(R.id.reminders_menu_layout);

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				
				// The menu layout is passed only for layout parameters; with attachToRoot false
				// the view is not added to it.
				final View menuView = inflater.inflate(R.layout.menu_reminders_sort_layout, layout, false);
				final PopupWindow popup = new PopupWindow(mContext);
				
				
				popup.setContentView(menuView);
				popup.setWidth(width);
				popup.setHeight(height);
				popup.setFocusable(true);
				
				// A background drawable is set on the focusable popup so that touching outside it
				// can dismiss it.
				popup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_drawable));
				

				// Right-aligns the popup with the clicked item and places it just below. Example:
				// an item at x 900 and 100 wide with a 400-wide popup gives x 600, so both right
				// edges are at 1000.
				popup.showAtLocation(newRoot , Gravity.NO_GRAVITY, x - width + newRoot.getWidth(), y + newRoot.getHeight() + 
						mContext.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
			
				//Highlight the currently selected filter
				if(((DashboardActivity)menuView.getContext()).getRemindersFragment()!=null)
				{
					switch(((DashboardActivity)menuView.getContext()).getRemindersFragment().getCurrFilter())
					{
						case 0:
							((TextView)menuView.findViewById(R.id.all_text)).setTypeface(null, Typeface.BOLD);
							((ImageView)menuView.findViewById(R.id.all_arrow)).setVisibility(View.VISIBLE);
							break;
						case 1:
							((TextView)menuView.findViewById(R.id.date_text)).setTypeface(null, Typeface.BOLD);
							((ImageView)menuView.findViewById(R.id.date_arrow)).setVisibility(View.VISIBLE);
							break;
						case 2:
							((TextView)menuView.findViewById(R.id.mileage_text)).setTypeface(null, Typeface.BOLD);
							((ImageView)menuView.findViewById(R.id.mileage_arrow)).setVisibility(View.VISIBLE);
							break;
					}
				}
				
				// Each entry writes its filter index to the fragment and then dismisses the popup.
				menuView.findViewById(R.id.all_layout).setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						((DashboardActivity)menuView.getContext()).getRemindersFragment().setCurrFilter(0);
						popup.dismiss();
					}
				});
				menuView.findViewById(R.id.date_layout).setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						((DashboardActivity)menuView.getContext()).getRemindersFragment().setCurrFilter(1);
						popup.dismiss();
					}
				});
				menuView.findViewById(R.id.mileage_layout).setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						((DashboardActivity)menuView.getContext()).getRemindersFragment().setCurrFilter(2);
						popup.dismiss();
					}
				});
				
			}
		});
		
		
		return root;
	}
}
