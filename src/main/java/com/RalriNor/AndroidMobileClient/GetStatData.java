/*
 * Builds statistics for MainMenu.selectedCar from events fetched through Main.dh between fromDate
 * and toDate, with seltype choosing both the query and the aggregation. getStatData appends chart
 * points to dataD, data1, data2, ltr1 and ltr2 in step, either one per calendar month for seltype
 * 0 to 3 (with data3 too) or one per full-tank interval for seltype 4. It also sets totals,
 * maxima, run bounds and dayRun, which computeMaxMinMid and computeCostPerKm then read.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

class GetStatData {
	
	Long fromDate;
	Long toDate;
	/**
	 * In monthly mode data1 to data3 receive that month's cur1 to cur3 sums; in seltype 4, data1
	 * or data2 receives the run covered by one full-tank interval.
	 */
	ArrayList<Double> data1=new ArrayList<Double>();
	ArrayList<Double> data2=new ArrayList<Double>();
	ArrayList<Double> data3=new ArrayList<Double>();
	
	/**
	 * Holds litres per month in monthly mode; in seltype 4 it holds litres per 100 units of run
	 * for each interval, with 0 in the other fuel type's slot.
	 */
	ArrayList<Double> ltr1=new ArrayList<Double>();
	ArrayList<Double> ltr2=new ArrayList<Double>();
	
	/**
	 * Epoch-millisecond date of each point; every append here is paired with appends to data1,
	 * data2, ltr1 and ltr2, so their indices line up.
	 */
	ArrayList<Long> dataD=new ArrayList<Long>();
	int seltype;
	double max=0;
	double total=0;
	double totall;
	double maxl=0;
	String error;
	
	/**
	 * Lowest and highest run seen, where -1 means none yet; in seltype 4 they come from action_run
	 * of fuellings with positive litres.
	 */
	double lastRun1;
	double firstRun1;
	
	/**
	 * Only the seltype 0 branch assigns these dates.
	 */
	long lastDate;
	long firstDate;
	
	double last2FuelMid1;
	double lastFuelMid1;
	
	double last2FuelMid2;
	double lastFuelMid2;
	
	double lastRun2;
	double firstRun2;
	
	double lastLtrs1;
	double lastLtrs2;
	
	double litrs1;
	double litrs2;
	int dayRun;
	
	double approx1=0;
	double approx2=0;
	double costPerKm=-1;
	
	double max1;
	double min1;
	
	double max2;
	double min2;
	
	double midgeom1;	
	double midgeom2;
	
	double midarifm1;	
	double midarifm2;	
	
	/**
	 * When set, fuellings count only if their fuelling_type_id is in it (the widget's per-fuel
	 * figures).
	 */
	HashSet<String> fuelTypeId;
	
	
	
	public GetStatData (int seltype){
		this.seltype=seltype;
	}
	
	/**
	 * Stores the caller's own lists, so getStatData appends its points straight into them.
	 */
	public GetStatData(Long fromDate,Long toDate,ArrayList<Double> data1,ArrayList<Double> data2,ArrayList<Double> data3,ArrayList<Double> ltr1,ArrayList<Double> ltr2,ArrayList<Long> dataD,int seltype){
		this.fromDate=fromDate;
		this.toDate=toDate;
		this.data1=data1;
		this.data2=data2;
		this.data3=data3;
		this.ltr1=ltr1;
		this.ltr2=ltr2;
		this.dataD=dataD;
		this.seltype=seltype;
		
	}
	
	/**
	 * Returns false, with error set from a string resource, when nothing is found; otherwise it
	 * returns true. Results are added to the lists and to total rather than replacing them.
	 */
	public boolean getStatData(Context a){
	   ArrayList<EventStatData> events=null;
	   double tcur1;
	   double tcur2;
	   double tcur3;
	   double tltr1;
	   double tltr2;
	   
	   double cur1;
	   double cur2;
	   double cur3;
	   double cltr1;
	   double cltr2;
	   boolean fl;
	  

	    // seltype picks the action type filter: 0 queries every type, 1 to 3 query that type, and
	    // 4 queries type "2" as 2 does. Any other value leaves events null.
	    switch (seltype) {
	    case 0:	    	//за все время
	    	events=Main.dh.getEventsFromToDateFromDb(String.valueOf(MainMenu.selectedCar.id),"",String.valueOf(fromDate),String.valueOf(toDate));
	    	break;
	    case 1:	    	//РЕМОНТ
	    	events=Main.dh.getEventsFromToDateFromDb(String.valueOf(MainMenu.selectedCar.id),"1",String.valueOf(fromDate),String.valueOf(toDate));
	    	break;
	    case 2:
	    	events=Main.dh.getEventsFromToDateFromDb(String.valueOf(MainMenu.selectedCar.id),"2",String.valueOf(fromDate),String.valueOf(toDate));
	    	break;
	    case 3:
	    	events=Main.dh.getEventsFromToDateFromDb(String.valueOf(MainMenu.selectedCar.id),"3",String.valueOf(fromDate),String.valueOf(toDate));
	    	break;
	    case 4:
	    	events=Main.dh.getEventsFromToDateFromDb(String.valueOf(MainMenu.selectedCar.id),"2",String.valueOf(fromDate),String.valueOf(toDate));
	    	break;
	    }
	    
	    // Walks backwards so that a removal does not shift the next element past the check; only
	    // type "2" events are filtered out.
	    if (fuelTypeId!=null && events!=null){
	    	for (int i=events.size()-1;i>=0;i--){
	    		if (events.get(i).action_type_id.equals("2") && !fuelTypeId.contains(events.get(i).fuelling_type_id)) events.remove(i);
	    	}
	    }
	    
	    if (events==null || events.size()==0){
	    	error=a.getResources().getString(R.string.txtStatNoData);
	    	return false;
	    }
	    
	    // prevDat starts at the epoch, so the first event counts as a month change unless it falls
	    // in that same month; nothing is flushed then because every sum is still zero.
	    Date prevDat=new Date(0);
	    Date curDat=new Date();

	    cur1=0;
	    cur2=0;
	    cur3=0;
	    cltr1=0;
	    cltr2=0;
	    
	    // -1 marks that no full fill has set a baseline yet, so the first full fill of each fuel
	    // type only records its run.
	    if (seltype==4){
	    	cltr1=-1;
		    cltr2=-1;
	    }
	    
	    
	    lastRun1=-1;
	    firstRun1=-1;
	    lastLtrs1=0;
	    litrs1=0;
	    
	    lastRun2=-1;
	    firstRun2=-1;
	    lastLtrs2=0;
	    litrs2=0;
	    
	    String srun="0";
	    
	    double run;
	    Long tDate;
	    String ev_type;
	    
	    // Month grouping compares each event with the one before it, so it relies on events
	    // arriving in date order.
	    for (int i=0;i<events.size();i++){
		    tDate=Long.parseLong(events.get(i).action_date);
			curDat.setTime(tDate);
			if (seltype!=4){
				// On a month change the sums gathered so far become one point dated at the
				// previous event, but only if some cost sum is nonzero; litres alone never emit a
				// point.
				if (curDat.getYear()!=prevDat.getYear() || curDat.getMonth()!=prevDat.getMonth()){
				    fl=false;
				    if (cur1!=0 || cur2!=0 || cur3!=0){
				    	fl=true;
				    }
				    
				    if (fl) {
				        long l=prevDat.getTime();
				        dataD.add(new Long(l));
				        data1.add(cur1);
				        data2.add(cur2);
				        data3.add(cur3);
				        
				        ltr1.add(cltr1);
				        // ltr2 is appended here even when zero, so it stays aligned with dataD.
				        ltr2.add(cltr2);
				        
				    	// srun holds action_run of the first event of the month being flushed, so
				    	// a month whose opening event has run "0" adds nothing to total.
				    	if (!srun.equals("0")) {
					    	switch (seltype) {
					        case 0:	    	//за все время
					    		total=total+cur1;
					        	break;
					        case 1:	    	//РЕМОНТ
					        	total=total+cur3;
					        	break;
					        case 2:
					        	if (MainMenu.selectedCar.fuelId.equals("3")){
					        		total=total+cur3;
					        	}else{
					        		total=total+cur1;
					        	}
					        	totall=totall+cltr1+cltr2;
					        	break;
					        case 3:
					        	total=total+cur1;
					        	break;
					    	}
				    	}
				        
				        
				    	if (cur1>max) max=cur1;
				    	if (cur2>max) max=cur2;
				    	if (cur3>max) max=cur3;
				    	
				    	if (cltr1>maxl) maxl=cltr1;
				    	if (cltr2>maxl) maxl=cltr2;
				        
				        
				        cur1=0;
				        cur2=0;
				        cur3=0;
				        
				        cltr1=0;
				        cltr2=0;
				    }
				        
				    srun=events.get(i).action_run;
				    
				}
			}
			
			
			tcur1=0;
			tcur2=0;
			tcur3=0;
			
			tltr1=0;
			tltr2=0;
			run=0;
			
			try{
			    ev_type=events.get(i).action_type_id;
				// The total is split into the job price tcur2 and the remainder tcur1, then
				// recombined according to seltype. For example, total 500 with job 200 gives tcur1
				// 300; seltype 1 then sets tcur3 to 500, while the others set tcur1 to 500.
				if (ev_type.equals("1")){
					tcur2=0;
					try {
						tcur2=Utils.parseDouble(events.get(i).repair_job_price);
					} catch (Exception e) {
						
					}
					try {
						tcur1=Utils.parseDouble(events.get(i).repair_price_total)-tcur2;
					} catch (Exception e) {
						
					}
					
					switch (seltype) {
			        case 0:	    	//за все время
			        	tcur1=tcur1+tcur2;
			        	break;
			        case 1:	    	//РЕМОНТ
			        	tcur3=tcur1+tcur2;
			        	break;
			        case 2:
			        	tcur1=tcur1+tcur2;
			        	break;
			        default:
			        	tcur1=tcur1+tcur2;
			        	break;
			    	}
				}else if (ev_type.equals("2")){
					// Slot 1 tracks a single fuel. When fuelId is "3" outside seltype 0, fuelling
					// type "1" goes to slot 1, type "2" goes to slot 2, and tcur3 keeps either
					// price. In seltype 4 the slot holds action_run instead of the price.
					if (seltype==0 || !MainMenu.selectedCar.fuelId.equals("3")){
						if (seltype!=4){
							tcur1=Utils.parseDouble(events.get(i).fuelling_liters_price);
						}else{
							tcur1=Utils.parseDouble(events.get(i).action_run);
						}
						tltr1=Utils.parseDouble(events.get(i).liters);
					}else{
						if (events.get(i).fuelling_type_id.equals("1")){
							if (seltype!=4){
								tcur1=Utils.parseDouble(events.get(i).fuelling_liters_price);
							}else{
								tcur1=Utils.parseDouble(events.get(i).action_run);
							}
							tltr1=Utils.parseDouble(events.get(i).liters);
						}else if (events.get(i).fuelling_type_id.equals("2")){
							if (seltype!=4){
								tcur2=Utils.parseDouble(events.get(i).fuelling_liters_price);
							}else{
								tcur2=Utils.parseDouble(events.get(i).action_run);
							}
							tltr2=Utils.parseDouble(events.get(i).liters);
						}
						tcur3=Utils.parseDouble(events.get(i).fuelling_liters_price);
					}
				}else if (ev_type.equals("3")){
					tcur1=Utils.parseDouble(events.get(i).other_price);
				}
				// A NumberFormatException anywhere in this block skips the rest of it, leaving run
				// and any later amounts at 0.
				run=Utils.parseDouble(events.get( i).action_run);	
			}catch(NumberFormatException e) {
			}
			
			switch (seltype) {
	        case 0:	    	//за все время
	        	cur1=cur1+tcur1;
	        	
	        	// Run 0 is ignored here; because of the else, an event that lowers firstRun1 never
	        	// raises lastRun1 in the same step.
	        	if (run!=0){
	        		if (firstRun1==-1 || firstRun1>run){
	        			firstRun1=run;
	        			firstDate=tDate;
	        		}else if (run!=0 && lastRun1<run){
	        			lastRun1=run;
	        			lastDate=tDate;
	        		}
	        	}
	        	
	        	break;
	        case 1:	    	//РЕМОНТ
	        	cur1=cur1+tcur1;
	        	cur2=cur2+tcur2;
	        	cur3=cur3+tcur3;
		        
		        if (firstRun1==-1 || firstRun1>run){
	    			firstRun1=run;
		        }else if (lastRun1<run){
	    			lastRun1=run;
	    		}
	        	
	        	break;
	        case 2:
	        	cur1=cur1+tcur1;
	        	cur2=cur2+tcur2;
	        	cur3=cur3+tcur3;
		        
		        cltr1=cltr1+tltr1;
		        cltr2=cltr2+tltr2;
		        
		        if (firstRun1==-1 || firstRun1>run){
	    			firstRun1=run;
		        }else if (lastRun1<run){
	    			lastRun1=run;
	    		}
		        
	        	
	        	break;
	        case 4:
	        	// Litres count toward the open interval only when the run has moved past the
	        	// baseline and the slot is not -1.
	        	if (cltr1!=-1){	//расход только по обычному топливу расчитывается
		        	if ((tcur1-cur1)>0){
		        		cltr1=cltr1+tltr1;
		        	}
	        	}
	        	if (cltr2!=-1){
		        	if ((tcur2-cur2)>0){
		        		cltr2=cltr2+tltr2;
		        	}
	        	}
	        	
	        	// A missed earlier fuelling invalidates the interval, so the slot returns to -1
	        	// and the next full fill starts afresh.
	        	if (events.get(i).forgot.equals("1")){  //если забыл отметить о предыдущих заправках
	        		if (MainMenu.selectedCar.fuelId.equals("3")){ //если на обычном и на газе
		        		if (events.get(i).fuelling_type_id.equals("1"))	cltr1=-1;	//расход обычного топлива врятли можно расчитать
		        		else if (events.get(i).fuelling_type_id.equals("2")) cltr2=-1;
	        		}else{	//если только на обычном
	        			cltr1=-1;	//расход обычного топлива врятли можно расчитать
	        		}
	        	}
	        	
	        	
	        	// A full fill closes the interval: with a baseline it emits litres per 100 units
	        	// of distance, then becomes the new baseline. For example, baseline 1000 and a
	        	// fill at 1200 with 20 litres give data1 200 and ltr1 20*100/200 = 10.
	        	if (events.get(i).full.equals("1")){
	        		if (MainMenu.selectedCar.fuelId.equals("3")){ //если на обычном и на газе
		        		if (events.get(i).fuelling_type_id.equals("1")){
		        		
		        			if (cltr1==-1){
			        			cltr1=0;
			        			cur1=tcur1;
			        		}else{
			        			if ((tcur1-cur1)>0){
					        		dataD.add(tDate);
					        		ltr1.add(cltr1*100/(tcur1-cur1));
					        		ltr2.add((double) 0);
					        		
					        		data1.add(tcur1-cur1);
					        		data2.add((double) 0);
				        		}
			        			cltr1=0;
			        			cur1=tcur1;
			        		}
		        			
		        		}else if (events.get(i).fuelling_type_id.equals("2")){
		        			
		        			if (cltr2==-1){
			        			cltr2=0;
			        			cur2=tcur2;
			        		}else{
			        			if ((tcur2-cur2)>0){
					        		dataD.add(tDate);
					        		ltr1.add((double) 0);
					        		ltr2.add(cltr2*100/(tcur2-cur2));
					        		
					        		data1.add((double) 0);
					        		data2.add(tcur2-cur2);
				        		}
			        			cltr2=0;
			        			cur2=tcur2;
			        		}
		        		}
	        		}else{	//если только на обычном
	        			if (cltr1==-1){
		        			cltr1=0;
		        			cur1=tcur1;
		        		}else{
		        			if ((tcur1-cur1)>0){
				        		dataD.add(tDate);
				        		ltr1.add(cltr1*100/(tcur1-cur1));
				        		ltr2.add((double) 0);
				        		
				        		data1.add(tcur1-cur1);
				        		data2.add((double) 0);
			        		}
		        			cltr1=0;
		        			cur1=tcur1;
		        		}
	        			
	        		}
	        	}
	        	
	        	
	    		if (tcur1>0 && tltr1>0){
	    			
		    		if (firstRun1==-1 || firstRun1>tcur1){
		    			firstRun1=tcur1;
			        }else if (lastRun1<tcur1){
		    			lastRun1=tcur1;
		    		}
		    		
		    		litrs1=litrs1+tltr1;
		    		lastLtrs1=tltr1;
	    		}
	    		
	    		if (tcur2>0 && tltr2>0){
		    		if (firstRun2==-1 || firstRun2>tcur2){
		    			firstRun2=tcur2;
			        }else if (lastRun2<tcur2){
		    			lastRun2=tcur2;
		    		}
		    		
		    		litrs2=litrs2+tltr2;
		    		lastLtrs2=tltr2;
	    		}
	        	
	        	break;
	        default:
	        	cur1=cur1+tcur1;
	        	if (firstRun1==-1 || firstRun1>run){
	    			firstRun1=run;
		        }else if (lastRun1<run){
	    			lastRun1=run;
	    		}
	        	break;
	    	}
			
		    prevDat.setTime(tDate);
	    }
	    
	    
    	// seltype 4 emits points only on full fills, so there is no trailing month to flush.
    	fl=false;
    	
	    if (seltype!=4){
		   if (cur1!=0 || cur2!=0 || cur3!=0){
		    	fl=true;
		    }
		}else{
			fl=false;
		}

	    if (fl) {
	        long l=prevDat.getTime();
	        dataD.add(new Long(l));
	        data1.add(cur1);
	        data2.add(cur2);
	        data3.add(cur3);
	        ltr1.add(cltr1);
	        // As in the in-loop flush, ltr2 is appended here even when zero.
	        ltr2.add(cltr2);
	    	if (!srun.equals("0")) {
		    	switch (seltype) {
		        case 0:	    	//за все время
		    		total=total+cur1;
		        	break;
		        case 1:	    	//РЕМОНТ
		        	total=total+cur3;
		        	break;
		        case 2:
		        	if (MainMenu.selectedCar.fuelId.equals("3")){
		        		total=total+cur3;
		        	}else{
		        		total=total+cur1;
		        	}
		        	totall=totall+cltr1+cltr2;
		        	break;
		        case 3:
		        	total=total+cur1;
		        	break;
		    	}
	    	}
	        
	        
	    	if (cur1>max) max=cur1;
	    	if (cur2>max) max=cur2;
	    	if (cur3>max) max=cur3;
	    	
	    	if (cltr1>maxl) maxl=cltr1;
	    	if (cltr2>maxl) maxl=cltr2;
	        
	    }
	    
	    // Dates are cut to midnight and the day count is rounded, which absorbs days that are an
	    // hour short or long. For example, runs 10000 to 10600 across 30 days give dayRun 20; a
	    // span of zero days leaves dayRun unchanged.
	    if ((firstRun1!=-1)&&(lastRun1!=-1)&&(firstRun1!=lastRun1)&&(firstDate<lastDate)){
	    	Long dayTick=new Long(86400000L);
	    	Long monthTick=new Long(30*dayTick);
	    	Long yearTick=new Long(dayTick*365);
	    	
	    	Date d1=new Date(firstDate);
	    	Date d2=new Date(lastDate);
	    	
	    	d1.setHours(0);
	    	d1.setMinutes(0);
	    	d1.setSeconds(0);
	    	
	    	d2.setHours(0);
	    	d2.setMinutes(0);
	    	d2.setSeconds(0);
	    	
	    	double dd=d2.getTime()-d1.getTime();
	    	dd=dd/dayTick;

	    	dd=(int) Math.round(dd);
	    	
	    	if (dd>0) dayRun=(int) ((lastRun1-firstRun1)/dd);
	    }
	    return true;
	}
	
	/**
	 * Summarises ltr1 and ltr2 while skipping zero entries, which are empty months or the other
	 * fuel's placeholders. It computes the max, min, arithmetic and geometric mean and the last
	 * two values, then approx1 and approx2.
	 */
	void computeMaxMinMid(){
		max2=0;
		min2=0;
		max1=0;
		min1=0;
		
		midgeom2=0;
		midgeom1=0;
		midarifm2=0;
		midarifm1=0;
		
		int size1=0;
		int size2=0;
		int kol=0;
		double val=0;
		
		int i=0;
		while (i<ltr1.size() && ltr1.get(i)==0){//пропускаем всякие пустые размеры. ибо нельзя умножать на ноль так запросто. к какой бы степени его не возводили
			i++;
		}
		
		
		if (i<ltr1.size()){
			midgeom1=1;
			min1=ltr1.get(i);
			
			kol=0;
			for (int j=i;j<ltr1.size();j++){
				if (ltr1.get(j)!=0){
					kol++;
				}
			}
			
			if (kol>0){
				while (i<ltr1.size()){
					val=ltr1.get(i);
					if (val!=0){
						if (val>max1) max1=val;
						if (val<min1) min1=val;
						
						midarifm1=midarifm1+val;			//средняя арифметическая всего
						
						last2FuelMid1=lastFuelMid1;
						lastFuelMid1=val;					//средняя арифметическая последней заправки
						
						// Each value contributes its kol-th root, so the product ends as the
						// geometric mean without the full product ever being formed. For example,
						// 4 and 9 give kol 2 and 2*3 = 6.
						midgeom1=midgeom1*Math.pow(val,(double) 1/kol); 
						size1++;
					}
					i++;
				}
			}else{
				midgeom1=0;
			}
			
			
			
			if (size1>0){
				midarifm1=midarifm1/size1;
			}
		}
		
		
		i=0;
		while (i<ltr2.size() && ltr2.get(i)==0){//пропускаем всякие пустые размеры. ибо нельзя умножать на ноль так запросто. к какой бы степени его не возводили
			i++;
		}
		
		
		if (i<ltr2.size()){
			midgeom2=1;
			min2=ltr2.get(i);
			
			kol=0;
			for (int j=i;j<ltr2.size();j++){
				if (ltr2.get(j)!=0){
					kol++;
				}
			}
			
			if (kol>0){
				while (i<ltr2.size()){
					val=ltr2.get(i);
					if (val!=0){
						if (val>max2) max2=val;
						if (val<min2) min2=val;
						
						midarifm2=midarifm2+val;
						
						last2FuelMid2=lastFuelMid2;
						lastFuelMid2=val;
						
						midgeom2=midgeom2*Math.pow(val,(double) 1/kol); 
						size2++;
					}
					i++;
				}
			}else{
				midgeom2=0;
			}
			
			
			if (size2>0){
				midarifm2=midarifm2/size2;
			}
		}
		
		
		
		// litrs1 is reduced in place, so this figure assumes one run after getStatData. For
		// example, fills of 40, 35 and 30 litres at runs 1000, 1500 and 1900 give (105-30)*100/900
		// ≈ 8.33.
		if ((firstRun1<lastRun1)){
    		if (litrs1!=0 && litrs1>lastLtrs1){
    			litrs1=litrs1-lastLtrs1;
    			approx1=(litrs1*100)/(lastRun1-firstRun1); 
    		}
    	}
		
		
    	if ((firstRun2<lastRun2)){
    		if (litrs2!=0 && litrs2>lastLtrs2){
    			litrs2=litrs2-lastLtrs2;
    			approx2=(litrs2*100)/(lastRun2-firstRun2); 
    		}
    	}
		
	}
	
	/**
	 * Divides this object's total by gsd's run span, so cost and distance can come from different
	 * GetStatData objects. For example, total 9000 over runs 1000 to 4000 gives 3.
	 */
	void computeCostPerKm(GetStatData gsd){
		if ((gsd.firstRun1<gsd.lastRun1)){
    		if (total>0){
    			costPerKm=total/(gsd.lastRun1-gsd.firstRun1);
    		}
    	}
	}
	
	void computeCostPerKm(){
		computeCostPerKm(this);
	}
	
}
