/*
 * Draws a bar-and-line statistics chart for a date range on a full-screen custom view. Callers
 * fill the static fields through one of the three setData overloads before the activity draws.
 * Each longer overload first calls the next shorter one, then adds line series, axis scales and
 * titles. onCreate only installs the inner view. Its onDraw reads the static fields to lay out
 * titles, an optional legend, a left axis scaled by maxData, an optional right axis scaled by
 * maxDatal, the bars and markers chosen by selType, and date captions.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

public class GraphDraw extends Activity{
	/**
	 * Bar series with one value per slot; data1's size sets the slot count, data2 is read by
	 * selType 1, 3 and 4, and data3 only by selType 1.
	 */
	static ArrayList<Double> data1 = null;
	static ArrayList<Double> data2 = null;
	static ArrayList<Double> data3 = null;
	/**
	 * Line series plotted against maxDatal; the base setData sets both to null, so only the longer
	 * overloads leave them set.
	 */
	static ArrayList<Double> ltr1 = null;
	static ArrayList<Double> ltr2 = null;
	/**
	 * Millisecond timestamps, one per slot, turned into the captions under the bars.
	 */
	static ArrayList<Long> dataD = null;
	/**
	 * Top value of the left axis (maxDatal: right axis); both always come out as multiples of
	 * linesOnY, so each gridline step dData is a whole number.
	 */
	static int maxData = 0;
	static int maxDatal = 0;
	static String title1;
	static String titleTotal;
	static String title2;
	/**
	 * Kept only for the title1 text; the axis scale is computed from the tmax parameters instead.
	 */
	static double min1;
	static double max1;
	static double mid1;
	static double min2;
	static double max2;
	static double mid2;

	/**
	 * Number of vertical intervals on each axis; gridline index linesOnY is the top one and
	 * carries the unit label.
	 */
	static final int linesOnY = 6;
	/**
	 * Layout selector for onDraw: 0 single bars, 1 three bars per slot, 3 a widened bar plus
	 * markers, 4 markers only with two caption rows; 2 matches no bar case, so only captions are
	 * drawn.
	 */
	static int selType = 0;
	/**
	 * Parallel arrays: legendColors[i] is the dot colour for legend[i].
	 */
	static String[] legend;
	static int legendColors[];
	static String curr;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		demoview = new DemoView(this);
		setContentView(demoview);
	}
	
	static void setData(Activity activity,ArrayList<Double> tdata1,ArrayList<Double> tdata2,ArrayList<Double> tdata3,ArrayList<Long> tdataD,
			double totalSum,String curr, Date fromDat, Date toDate,double max,int tselType,String tlegend[],int tlegendColors[],int title1Id,
			ArrayList<Double> tltr1,ArrayList<Double> tltr2, double maxl,
			double tmin1,double tmax1,double tmid1,
			double tmin2,double tmax2,double tmid2){
		// The shorter overloads must run first: the base one resets ltr1/ltr2 and the titles,
		// which this overload then overwrites.
		setData(activity,tdata1,tdata2,tdata3,tdataD,totalSum,curr,fromDat,toDate,max,tselType,tlegend,tlegendColors,title1Id,tltr1,tltr2,maxl);
		min1=tmin1;
		max1=tmax1;
		mid1=tmid1;
		min2=tmin2;
		max2=tmax2;
		mid2=tmid2;
		double tmax=0.0;
		if(tmax1>tmax2)
		tmax=tmax1;
		else
		tmax=tmax2;
		// Rounds the larger max strictly upward: steps of 6 below 60, else steps of 60. For 20
		// this gives 24; for 75 the first loop is skipped and the second gives 120.
		maxDatal=0;
		while(maxDatal<=tmax&&tmax<60){
			maxDatal+=linesOnY;
		}
		while(maxDatal<=tmax)
		maxDatal+=60;
		// Copying maxDatal into maxData puts bars and markers on one shared scale.
		maxData=maxDatal;

		titleTotal = activity.getResources().getString(R.string.txtStatFuelCons);
		titleTotal+=" (мин/сред/макс)";
		// title1 is replaced only when ltr1 is set; otherwise it keeps the total-sum text from the
		// base overload.
		if(ltr1!=null)
		title1 = legend[0] + " " +
			String.format("%.01f/%.01f/%.01f",min1,mid1,max1);
		if(ltr2!=null)
			title1 += " " + legend[1] + " " +
				String.format("%.01f/%.01f/%.01f",min2,mid2,max2);
		
		// %tD prints each date as month/day/two-digit year.
		title2 = "c "
			+ String.format("%tD",fromDat)
			+ " по "
			+ String.format("%tD",toDate);
				
	}
	static void setData(Activity activity,ArrayList<Double> tdata1,ArrayList<Double> tdata2,ArrayList<Double> tdata3,ArrayList<Long> tdataD,
			double totalSum,String curr, Date fromDat, Date toDate,double max,int tselType,String tlegend[],int tlegendColors[],int title1Id,
			ArrayList<Double> tltr1,ArrayList<Double> tltr2, double maxl){
		// The base call must come first, because it nulls ltr1 and ltr2.
		setData(activity,tdata1,tdata2,tdata3,tdataD,totalSum,curr,fromDat,toDate,max,tselType,tlegend,tlegendColors,title1Id);
		ltr1=tltr1;
		ltr2=tltr2;
		// Same 6-then-60 rounding as the top overload, applied to maxl. maxData stays as the base
		// overload computed it from max.
		maxDatal=0;
		while(maxDatal<=maxl&&maxl<60)
			maxDatal+=linesOnY;
		while(maxDatal<=maxl)
		maxDatal+=60;
	}
	static void setData(Activity activity,ArrayList<Double> tdata1,ArrayList<Double> tdata2,ArrayList<Double> tdata3,ArrayList<Long> tdataD,
			double totalSum,String tcurr, Date fromDat, Date toDate,double max,int tselType,String tlegend[],int tlegendColors[],int title1Id){
		legend = tlegend;
		legendColors = tlegendColors;
		selType=tselType;
		data1 = tdata1;
		data2 = tdata2;
		data3 = tdata3;
		ltr1=null;
		ltr2=null;
		dataD = tdataD;
		curr = tcurr;
		title1 = activity.getResources().getString(R.string.txtStatTotalSum);
		title1+= String.format("%.02f", totalSum)+" "+ curr;
		
		titleTotal = activity.getResources().getString(title1Id)+" "+curr;
		
		title2 = "c "
			+ String.format("%tD",fromDat)
			+ " по "
			+ String.format("%tD",toDate);
		// Rounds max to a value strictly above it: steps of 60 while max is below 600, else steps
		// of 600. Max 250 gives 300; max 600 gives 1200, because the loop test is <=.
		maxData=0;
		while(maxData<=max&&max<600)
			maxData+=10*linesOnY;
		while(maxData<=max)
			maxData+=10*60;
	}
	DemoView demoview;
	/**
	 * Custom view that draws the whole chart from GraphDraw's static fields on each onDraw.
	 */
	private class DemoView extends View {

		public DemoView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.BLACK);
			Paint p = new Paint();

			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			p.setARGB(255, 255, 255, 255);
			
			// The clip bounds are the drawing area; every position below is an offset from them.
			Rect clip = new Rect();
			canvas.getClipBounds(clip);

			RectF r = new RectF(clip);
			canvas.drawRoundRect(r, 10, 10, p);
			
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			p.setTextSize(16);
			p.setTextAlign(Align.CENTER);
			// The three title lines sit 17 px apart, matching the 16 px text size.
			canvas.drawText(titleTotal, r.left + (r.right - r.left)/2, r.top + 17, p);
			canvas.drawText(title1, r.left + (r.right - r.left)/2, r.top + 34, p);
			canvas.drawText(title2, r.left + (r.right - r.left)/2, r.top + 51, p);
			p.setTextSize(14);
			// The legend row at the bottom is drawn only for layouts 1 and 4; the plot area below
			// reserves extra bottom space for it.
			if(selType==1||selType==4){
			p.setTextAlign(Align.LEFT);
			int totalWidth=0;
			for(int ii=0;ii<legend.length;++ii){
				Rect bounds = new Rect();
				String s = legend[ii];
				p.getTextBounds(s, 0, s.length(), bounds);
				totalWidth+=bounds.right;
			}
			// Each entry adds 20 px (10 after the dot, 10 after the text). A fixed 60 matches that
			// spacing only for three entries.
			totalWidth+=60;
			int startPos=(int) (r.left + (r.right - r.left)/2-totalWidth/2);
			for(int ii=0;ii<legend.length;++ii){
				p.setColor(legendColors[ii]);
				p.setAlpha(255);
				canvas.drawCircle(startPos , r.bottom-10, 5, p);
				startPos+=10;
				p.setColor(Color.BLACK);
				canvas.drawText(legend[ii],startPos , r.bottom-5, p);
				String s = legend[ii];
				Rect bounds = new Rect();
				p.getTextBounds(s, 0, s.length(), bounds);
				startPos+=bounds.right;
				startPos+=10;
			}
			}
			p.setARGB(255, 221, 227, 213);
			// Shrinks r to the plot area: 60 px for titles, a bottom margin sized for captions and
			// legend, and 15 px side margins for axis labels.
			r.top+=60;
			if(selType==0)
				r.bottom-=15;
			else if(selType==4)
				r.bottom-=45;
			else
			r.bottom-=30;
			r.left+=15;
			r.right-=15;
			canvas.drawRect(r, p);
			p.setARGB(255, 172, 187, 153);

			// Pixel and value step per gridline. A 300 px plot with maxData 300 gives d 50 and
			// labels 0, 50 … 300.
			int d = (int)((r.bottom-r.top)/(linesOnY*1.0f));
			int dData=maxData/linesOnY;
			for(int i=0;i<=linesOnY;++i){
				if(i!=0&&i!=linesOnY)
				  canvas.drawLine(r.left, r.bottom - d*i, r.right, r.bottom -d*i, p);
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.FILL);
				p.setAntiAlias(true);
				p.setTextSize(12);
				p.setTextAlign(Align.CENTER);
				// The top label is moved below its line so the unit text can sit above it.
				if(i==linesOnY){
				  canvas.drawText(String.valueOf(dData*i), r.left, r.bottom+10 -d*i, p);
				  if(selType==4){
					  p.setTextAlign(Align.LEFT);
				  canvas.drawText("л\\100км", 1, r.bottom-2 -d*i, p);
				  }
					 else
					  canvas.drawText(curr, r.left, r.bottom-2 -d*i, p);
				}else canvas.drawText(String.valueOf(dData*i), r.left, r.bottom-2 -d*i, p);
			}
			// The right axis appears only when line series exist, and never in layout 4, where
			// both series already share the left scale.
			if(ltr1!=null&&selType!=4){
				d = (int)((r.bottom-r.top)/(linesOnY*1.0f));
				dData=maxDatal/linesOnY;
				for(int i=0;i<=linesOnY;++i){
					p.setColor(Color.BLACK);
					p.setStyle(Paint.Style.FILL);
					p.setAntiAlias(true);
					p.setTextSize(12);
					p.setTextAlign(Align.CENTER);
					if(i==linesOnY){
					  canvas.drawText(String.valueOf(dData*i), r.right, r.bottom+10 -d*i, p);
					  canvas.drawText("л", r.right, r.bottom-2 -d*i, p);
					}else canvas.drawText(String.valueOf(dData*i), r.right, r.bottom-2 -d*i, p);
				}
			}
			// Each slot gets one bar width with a gap on both sides. For a 700 px width and 3
			// values, barSize is 100 and the bars span 100–200, 300–400 and 500–600.
			double barSize=(r.right-r.left)/(data1.size()*2+1) ;
			int lasttextX=0;
			int lasttextX2=0;
			Rect tbr = new Rect();
			// Index of the last slot whose line value was non-zero; -1 until one is seen.
			int lasti1=-1;
			int lasti2=-1;
			for(int i=0;i<data1.size();++i){
				// Unwidened slot rectangle, used only to place the date caption in every layout.
				Rect br2=new Rect((int)(r.left+ (i*2+1) * barSize),(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),(int)(r.left+ (i*2+2) * barSize),(int)(r.bottom));
				switch(selType){
				  case 0:
					Rect br=new Rect((int)(r.left+ (i*2+1) * barSize),(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),(int)(r.left+ (i*2+2) * barSize),(int)(r.bottom));
					p.setARGB(255, 29, 157, 246);
					drawBar(canvas,p, br, data1.get(i), 2);
					 
					if(i>0&&ltr1!=null){
						p.setARGB(255, 89, 10, 163);
						// tbr still holds the previous slot's bar, so this segment joins the
						// previous value to the current one.
						canvas.drawLine(tbr.left + (tbr.right - tbr.left)/2,(int)(r.bottom-ltr1.get(i-1)*(r.bottom-r.top)/maxDatal),
							br.left + (br.right - br.left)/2,(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal),p);}
					if(ltr1!=null){
						int x=br.left + (br.right - br.left)/2;
						int y=(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal);
						p.setARGB(255, 13,157,13);
						// Each marker is a 6 px green disc overdrawn with a 4 px white centre,
						// which leaves a ring.
						RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
						canvas.drawOval(outerCircle, p);
						p.setARGB(255, 255, 255, 255);
						RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
						canvas.drawOval(innerCircle,p);
					}
					tbr=new Rect(br);
					break;
				  case 1:
					// Widens the slot by a quarter bar on each side and splits it into thirds.
					// With barSize 100 it is 150 px wide, and the bars are 50 px each.
					Rect bra=new Rect((int)(r.left+ (i*2+1) * barSize),(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),(int)(r.left+ (i*2+2) * barSize),(int)(r.bottom));
					bra.left=(int)((double)bra.left-(barSize/4.0));
					bra.right=(int)((double)bra.right+(barSize/4.0));
					int bs=bra.right-bra.left;
					br=new Rect(bra.left,(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),
							bra.right-(bs*2/3),(int)(r.bottom));					
					p.setARGB(255, 89, 10, 163);			
					drawBar(canvas,p, br, data1.get(i), 1);
					Rect br1=new Rect(bra.right-(bs*2/3),(int)(r.bottom-data2.get(i)*(r.bottom-r.top)/maxData),
							bra.right-(bs*1/3),(int)(r.bottom));
					p.setARGB(255, 25, 133, 206);
					drawBar(canvas,p, br1, data2.get(i), 1);
					if(i>0&&ltr1!=null){
						p.setARGB(255, 89, 120, 157);
						canvas.drawLine(tbr.left + (tbr.right - tbr.left)/2,(int)(r.bottom-ltr1.get(i-1)*(r.bottom-r.top)/maxDatal),
							br1.left + (br1.right - br1.left)/2,(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal),p);
						p.setARGB(255, 25, 202, 226);
						canvas.drawLine(tbr.left + (tbr.right - tbr.left)/2,(int)(r.bottom-ltr2.get(i-1)*(r.bottom-r.top)/maxDatal),
								br1.left + (br1.right - br1.left)/2,(int)(r.bottom-ltr2.get(i)*(r.bottom-r.top)/maxDatal),p);
						// The previous point's marker is redrawn so the new line segments do not
						// cover it.
						int x=tbr.left + (tbr.right - tbr.left)/2;
						int y=(int)(r.bottom-ltr1.get(i-1)*(r.bottom-r.top)/maxDatal);
						p.setARGB(255, 13,157,13);
						RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
						canvas.drawOval(outerCircle, p);
						p.setARGB(255, 255, 255, 255);
						RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
						canvas.drawOval(innerCircle,p);
					}
					if(ltr1!=null){
						int x=br1.left + (br1.right - br1.left)/2;
						int y=(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal);
						p.setARGB(255, 13,157,13);
						RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
						canvas.drawOval(outerCircle, p);
						p.setARGB(255, 255, 255, 255);
						RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
						canvas.drawOval(innerCircle,p);
						x=br1.left + (br1.right - br1.left)/2;
						y=(int)(r.bottom-ltr2.get(i)*(r.bottom-r.top)/maxDatal);
						p.setARGB(255, 13,157,13);
						RectF outerCircle2=new RectF(x-3,y-3,x+3,y+3);
						canvas.drawOval(outerCircle2, p);
						p.setARGB(255, 255, 255, 255);
						RectF innerCircle2 = new RectF(x-2,y-2,x+2,y+2);
						canvas.drawOval(innerCircle2,p);
					}
					// tbr keeps the middle third, where both line series are anchored.
					tbr=new Rect(br1);
					br=new Rect(bra.right-(bs*1/3),(int)(r.bottom-data3.get(i)*(r.bottom-r.top)/maxData),
							bra.right,(int)(r.bottom));
					p.setARGB(255, 125, 231, 40);
					drawBar(canvas,p, br, data3.get(i), 3);
					break;
				  // Widened single bar with its value; execution continues into the layout 4
				  // marker code.
				  case 3:
					br=new Rect((int)(r.left+ (i*2+1) * barSize),(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),(int)(r.left+ (i*2+2) * barSize),(int)(r.bottom));
					br.left=(int)((double)br.left-(barSize/4.0));
					br.right=(int)((double)br.right+(barSize/4.0));
					p.setARGB(255, 29, 157, 246);
					drawBar(canvas,p, br, data1.get(i), 2);
					// falls through to the consumption markers
				  case 4:
					p.setStrokeWidth(2);
					bra=new Rect((int)(r.left+ (i*2+1) * barSize),(int)(r.bottom-data1.get(i)*(r.bottom-r.top)/maxData),(int)(r.left+ (i*2+2) * barSize),(int)(r.bottom));
					bra.left=(int)((double)bra.left-(barSize/4.0));
					bra.right=(int)((double)bra.right+(barSize/4.0));
					bs=bra.right-bra.left;
					// Only the horizontal centre of this middle-third rectangle is used, to place
					// markers.
					br=new Rect(bra.right-(bs*2/3),(int)(r.bottom-data2.get(i)*(r.bottom-r.top)/maxData),
							bra.right-(bs*1/3),(int)(r.bottom));
					if(i>0){
						// Zero values are skipped. The segment runs from the last non-zero point
						// at lasti1 to the current one, so gaps are bridged.
						if(ltr1!=null&&lasti1!=-1){
							if(ltr1.get(i)!=0){
								p.setARGB(255, 89, 120, 157);
								canvas.drawLine(markerX(r,barSize,lasti1),(int)(r.bottom-ltr1.get(lasti1)*(r.bottom-r.top)/maxDatal),
									br.left + (br.right - br.left)/2,(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal),p);						
								int x=markerX(r,barSize,lasti1);
								int y=(int)(r.bottom-ltr1.get(lasti1)*(r.bottom-r.top)/maxDatal);
								p.setARGB(255, 13,157,13);
								RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
								canvas.drawOval(outerCircle, p);
								p.setARGB(255, 255, 255, 255);
								RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
								canvas.drawOval(innerCircle,p);
								lasti1=i;
							}
						}
						if(ltr2!=null&&lasti2!=-1){
							if(ltr2.get(i)!=0){
								p.setARGB(255, 25, 202, 226);
								canvas.drawLine(markerX(r,barSize,lasti2),(int)(r.bottom-ltr2.get(lasti2)*(r.bottom-r.top)/maxDatal),
										br.left + (br.right - br.left)/2,(int)(r.bottom-ltr2.get(i)*(r.bottom-r.top)/maxDatal),p);
								int x=markerX(r,barSize,lasti2);
								int y=(int)(r.bottom-ltr2.get(lasti2)*(r.bottom-r.top)/maxDatal);
								p.setARGB(255, 13,157,13);
								RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
								canvas.drawOval(outerCircle, p);
								p.setARGB(255, 255, 255, 255);
								RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
								canvas.drawOval(innerCircle,p);
								lasti2 = i;
							}
						}
					}
					// Records this slot as the new anchor and draws its marker, even on the first
					// slot where no segment exists yet.
					if(ltr1!=null&&ltr1.get(i)!=0){
								lasti1 = i;
								int x=br.left + (br.right - br.left)/2;
								int y=(int)(r.bottom-ltr1.get(i)*(r.bottom-r.top)/maxDatal);
								p.setARGB(255, 13,157,13);
								RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
								canvas.drawOval(outerCircle, p);
								p.setARGB(255, 255, 255, 255);
								RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
								canvas.drawOval(innerCircle,p);
					}
					if(ltr2!=null&&ltr2.get(i)!=0){
								lasti2 = i;
								int x=br.left + (br.right - br.left)/2;
								int y=(int)(r.bottom-ltr2.get(i)*(r.bottom-r.top)/maxDatal);
								p.setARGB(255, 13,157,13);
								RectF outerCircle=new RectF(x-3,y-3,x+3,y+3);
								canvas.drawOval(outerCircle, p);
								p.setARGB(255, 255, 255, 255);
								RectF innerCircle = new RectF(x-2,y-2,x+2,y+2);
								canvas.drawOval(innerCircle,p);						
					}
					tbr=new Rect(br);}
				// Date's getMonth is zero-based, matching index 0 of the Months array.
				Date dt = new Date((long)dataD.get(i));
				String dateCaption;
				Rect bounds;
				p.setTextAlign(Align.CENTER);
				if(selType!=4){
					dateCaption=getResources().getStringArray(R.array.Months)[dt.getMonth()];
					bounds = new Rect();
					p.getTextBounds(dateCaption, 0, dateCaption.length(), bounds);
					// A caption is drawn only if its slot starts right of the previous caption's
					// estimated right edge; overlapping ones are skipped.
					if(br2.left>lasttextX){
						p.setARGB(255, 0, 0, 0);
						canvas.drawText(dateCaption,br2.left + (br2.right - br2.left)/2,br2.bottom+10,p);
						lasttextX=br2.left+bounds.right;
					}
				}else {
					dateCaption=dt.getDate()+" "+getResources().getStringArray(R.array.Months)[dt.getMonth()];
					bounds = new Rect();
					p.getTextBounds(dateCaption, 0, dateCaption.length(), bounds);
					if(br2.left>lasttextX){
						p.setARGB(255, 0, 0, 0);
						canvas.drawText(dateCaption,br2.left + (br2.right - br2.left)/2,br2.bottom+10,p);
						lasttextX=br2.left+bounds.right;
					}else if(br2.left>lasttextX2){
						p.setARGB(255, 0, 0, 0);
						canvas.drawText(dateCaption,br2.left + (br2.right - br2.left)/2,br2.bottom+25,p);
						lasttextX2=br2.left+bounds.right;
					}
				}
			}
		}

	}

	/**
	 * Returns the middle x of the type 4 marker column for index j, as laid out in onDraw.
	 */
	private int markerX(RectF r,double barSize,int j){
		// Must repeat the layout 4 arithmetic in onDraw. For r.left 0, barSize 100 and j 0, the
		// slot widens to 75–225, the thirds are 50 wide, and the result is 150.
		Rect bra=new Rect((int)(r.left+ (j*2+1) * barSize),0,(int)(r.left+ (j*2+2) * barSize),0);
		bra.left=(int)((double)bra.left-(barSize/4.0));
		bra.right=(int)((double)bra.right+(barSize/4.0));
		int bs=bra.right-bra.left;
		int left=bra.right-(bs*2/3);
		int right=bra.right-(bs*1/3);
		return left + (right - left)/2;
	}

	/**
	 * Fills br with the caller's current paint, then leaves the paint black for text, so callers
	 * set a colour before each bar.
	 */
	void drawBar(Canvas canvas,Paint p,Rect br,double data,int al){
		canvas.drawRect(br, p);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextSize(12);
		String dataStr=String.format("%.0f",data);
		// al picks the label anchor: 1 right edge, 2 centre, 3 left edge; any other value draws no
		// label. %.0f rounds the value to a whole number.
		switch(al){
		case 1: p.setTextAlign(Align.RIGHT); 
		canvas.drawText(dataStr,br.right,br.top-2,p);
		break;
		case 2: p.setTextAlign(Align.CENTER);
		canvas.drawText(dataStr,br.left+(br.right-br.left)/2,br.top-2,p);
		break;
		case 3: p.setTextAlign(Align.LEFT); 
		canvas.drawText(dataStr,br.left,br.top-2,p);
		break;
		}
	}
}
