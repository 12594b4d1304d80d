/*
 * Edits a car's secondary details for AddNewCarView: color, body type, transmission, volume, VIN,
 * monthly run and notes. onCreate copies AddNewCarView's static values into instance fields and
 * into the text boxes, and the spinner listeners update the instance fields as the user picks.
 * Only the save button copies everything back into AddNewCarView's statics before finishing; the
 * other button drops the edits.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

public class AddNewCarView2 extends Activity{

	/**
	 * Working copies that reach AddNewCarView only when save is pressed.
	 */
	public String selectedColorid="";
	public String selectedBodyTypeid="";
	public String selectedTransmid="";
	public String selectedVolume="";
	public String selectedVIN="";
	public String selectedRunMonthly="";
	public String selectedAdditional="";
	
	public static ScrollView scroll;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.addnewcar2);
        
        selectedColorid=AddNewCarView.selectedColorid;
    	selectedBodyTypeid=AddNewCarView.selectedBodyTypeid;
    	selectedTransmid=AddNewCarView.selectedTransmid;
    	selectedVolume=AddNewCarView.selectedVolume;
    	selectedVIN=AddNewCarView.selectedVIN;
    	selectedRunMonthly=AddNewCarView.selectedRunMonthly;
    	
    	// Applies the same default of 1000 as AddNewCarView to a null, empty or "0" monthly run.
    	if(selectedRunMonthly==null || selectedRunMonthly.length()==0 || selectedRunMonthly.equals("0"))
    		selectedRunMonthly="1000";
    	
    	selectedAdditional=AddNewCarView.selectedAdditional;

    	
        // Only the four text boxes are filled from the stored values.
        EditText txtview=(EditText)findViewById(R.id.EditTextVolume); 
    	txtview.setText(selectedVolume);
		
    	txtview=(EditText)findViewById(R.id.EditTextVin); 
    	txtview.setText(selectedVIN);
    	
    	txtview=(EditText)findViewById(R.id.EditTextRunMonthly); 
    	txtview.setText(selectedRunMonthly);
    	
    	txtview=(EditText)findViewById(R.id.EditTextAdditional); 
    	txtview.setText(selectedAdditional);
    	
    	
        Button btn=(Button)findViewById(R.id.btnAddCarSave);
    	btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) 
            {  
            	// The text boxes have no listeners, so they are read only at save time; the
            	// spinner fields are already current.
            	EditText txtview=(EditText)findViewById(R.id.EditTextVolume); 
            	AddNewCarView2.this.selectedVolume=txtview.getText().toString();
	            		
	            txtview=(EditText)findViewById(R.id.EditTextVin); 
	            AddNewCarView2.this.selectedVIN=txtview.getText().toString();
        	            	
            	txtview=(EditText)findViewById(R.id.EditTextRunMonthly); 
            	AddNewCarView2.this.selectedRunMonthly=txtview.getText().toString();
            	
            	txtview=(EditText)findViewById(R.id.EditTextAdditional); 
            	AddNewCarView2.this.selectedAdditional=txtview.getText().toString();
            	
            	// All seven values are written back, including those the user did not change.
            	AddNewCarView.selectedColorid=AddNewCarView2.this.selectedColorid;
        		AddNewCarView.selectedBodyTypeid=AddNewCarView2.this.selectedBodyTypeid;
        		AddNewCarView.selectedTransmid=AddNewCarView2.this.selectedTransmid;
        		AddNewCarView.selectedVolume=AddNewCarView2.this.selectedVolume;
        		AddNewCarView.selectedVIN=AddNewCarView2.this.selectedVIN;
        		AddNewCarView.selectedRunMonthly=AddNewCarView2.this.selectedRunMonthly;
        		AddNewCarView.selectedAdditional=AddNewCarView2.this.selectedAdditional;
        	
        		// Finishing returns to AddNewCarView, whose save button stores these values with
        		// the rest of the car.
        		AddNewCarView2.this.finish();	        		
        	
        	}
			
		});    	
    	
    	Button btn1=(Button)findViewById(R.id.btnAddCarNoSave);
    	btn1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) 
            {  
            	// Cancel leaves AddNewCarView's statics as they were.
            	AddNewCarView2.this.finish();	        	}
		});
    	
    	
    	ArrayAdapter<CharSequence> adapter;
    	
    	final Spinner spinner = (Spinner) findViewById(R.id.SpinnerColor);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.ColorVals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            	int index = spinner.getSelectedItemPosition();
            	
            	// The position indexes ColorIds, which must match ColorVals in order and length.
            	selectedColorid=getResources().getStringArray(R.array.ColorIds)[index];
            }
            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
   		 });
        
        
        final Spinner spinner1 = (Spinner) findViewById(R.id.SpinnerBodyType);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.BodyVals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            	int index = spinner1.getSelectedItemPosition();
            	
            	// BodyIds must match BodyVals position for position.
            	selectedBodyTypeid=getResources().getStringArray(R.array.BodyIds)[index];
            }
            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
   		 });
        
        
        final Spinner spinner2 = (Spinner) findViewById(R.id.SpinnerTransm);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.TransmVals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);
        spinner2.setOnItemSelectedListener(new OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            	int index = spinner2.getSelectedItemPosition();
            	
            	// TransmIds must match TransmVals position for position.
            	selectedTransmid=getResources().getStringArray(R.array.TransmIds)[index];
            }
            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
   		 });
        
        scroll=(ScrollView)findViewById(R.id.scroll02);
		// ScrollRun2 runs on the scroll view 100 ms after creation.
		scroll.postDelayed(new ScrollRun2(this), 100L);
    }
    
   
}
