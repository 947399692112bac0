/*
 * A bottom popup calendar for picking one day. Months sit on a ViewPager with effectively endless
 * paging: page basePosition shows the month in which the view was built, and each page step is one
 * month. getDateBeanByPosition and getPositionByDateBean map between pages and months in both
 * directions. Each page is a seven-column GridView whose cells come from MonthPager, and the
 * adapters and the OK button share the selection as a page position plus a cell index.
 * setDefaultDate must run before show, because initView reads the selection to choose the opening
 * page; OK turns the pair back into a date for the listener.
 */
package cn.lornevan.geek.appui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.lib.view.RecyclingPagerAdapter;
import cn.lornevan.geek.util.DM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//使用PopupWindow实现
public class DateChoseView extends PopupWindow {
	/**
	 * Half of Integer.MAX_VALUE rounded down, so the pager can move about a billion months either
	 * way from the starting month.
	 */
	private int basePosition = 1073741823;
	/**
	 * Today's year, 1-based month and day, fixed at construction; every page position counts
	 * months from this month.
	 */
	private DateBean baseDate;
	/**
	 * Days past today that stay selectable; -1 or 0 leaves later days unbounded, see compareToday.
	 */
	private int validDays = -1;
	
	/**
	 * Page of the selected day, or -1 when nothing is selected; always changed together with
	 * selectedDayItem.
	 */
	private int selectedPagePosition = -1;
	/**
	 * Index into that page's cell list, counting the leading blank cells, not the day number.
	 */
	private int selectedDayItem = -1;
	
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView yearAndMonthTv;
	private ViewPager viewPager;
	private Button okBtn;
	private View contentView;
	private View transLayer;
	
	private Activity activity;
	private OnDateSelectedListener mOnDateSelectedListener;

	public DateChoseView(Activity activity) {
		super(activity);
		this.activity = activity;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		baseDate = new DateBean(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public DateChoseView setDefaultDate(int year, int monthOfYear,int dayOfMonth,int validDayCount){
		// The count includes today, so 30 allows today plus 29 further days; a count of 1 gives 0,
		// which compareToday treats as no upper limit.
		this.validDays = validDayCount - 1;
		 DateBean bean=new DateBean(year, monthOfYear, dayOfMonth);
		 selectedPagePosition=getPositionByDateBean(bean);
		 
		 // The month is built here only to find which cell holds the day; blank cells carry day 0,
		 // so a day outside the month leaves selectedDayItem unchanged.
		 MonthPager monthPager = new MonthPager(bean.year, bean.month);
		 List<DayItem> dayItem=monthPager.dayItems;
		 int size=dayItem.size();
		 for(int i=0;i<size;i++){
			 DayItem item=dayItem.get(i);
			 if(item.day==dayOfMonth){
				 selectedDayItem=i;
				 break;
			 }
		 }
		return this;
	}
	
	public DateChoseView setOnDateSelectedListener(OnDateSelectedListener listener){
		mOnDateSelectedListener=listener;
		return this;
	}
	
	/**
	 * Each call builds a new dim layer and a new content view, so pages and listeners start from
	 * the current selection fields.
	 */
	public void show(final View parent) {
		initTransLayer();
		initView();
		this.setContentView(contentView);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.PopupAnimation);
		addTransLayer();

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				removeTransLayer();
			}
		});

		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void initTransLayer() {
		transLayer = new View(activity);
		transLayer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		transLayer.setBackgroundColor(0x55000000); // 半透明
	}

	private void addTransLayer() {
		FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
		root.addView(transLayer);
	}

	private void removeTransLayer() {
		// The parent check makes a repeated dismiss do nothing.
		if (transLayer.getParent() != null) {
			FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
			root.removeView(transLayer);
		}
	}
	
	private void initView() {
		contentView=View.inflate(activity, R.layout.datechoseview_layout, null);
		leftBtn=(ImageButton)contentView.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int position = viewPager.getCurrentItem();
				// One page back is one month back.
				viewPager.setCurrentItem(--position, true);
			}
		});
		rightBtn = (ImageButton)contentView.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int position = viewPager.getCurrentItem();
				viewPager.setCurrentItem(++position, true);
			}
		});
		okBtn=(Button)contentView.findViewById(R.id.confirmBtn);
		okBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a selection the listener is not called, but the popup still closes.
				if(selectedPagePosition>=0 && selectedDayItem>=0){
					DateBean dateBean=getDateBeanByPosition(selectedPagePosition);
					// The selection is stored as a cell index, so the month's cells are rebuilt to
					// read back its day number; the DateBean from getDateBeanByPosition has day 0
					// until the next line.
					MonthPager monthPager = new MonthPager(dateBean.year, dateBean.month);
					dateBean.day=monthPager.dayItems.get(selectedDayItem).day;
					
					if(mOnDateSelectedListener!=null){
						mOnDateSelectedListener.onDateSelected(dateBean.year, dateBean.month, dateBean.day);
					}
				}
				
				dismiss();
			}
		});
		contentView.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		yearAndMonthTv=(TextView)contentView.findViewById(R.id.yearAndMonthTv);
		viewPager = (ViewPager)contentView.findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new PageChange());
		viewPager.setAdapter(new MonthAdapter());
		
		// Opens on the preset day's month when setDefaultDate found one, otherwise on the current
		// month.
		if(selectedPagePosition>=0 && selectedDayItem>=0){
			viewPager.setCurrentItem(selectedPagePosition);
		}else{
			viewPager.setCurrentItem(basePosition);
		}
	}

	class PageChange implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the header text in step with the page in view.
			DateBean selectedDate=getDateBeanByPosition(arg0);
			setYearAndMonthTv(selectedDate);
		}
	}

	class MonthAdapter extends RecyclingPagerAdapter {
		/**
		 * Every grid handed out, kept so that a click can refresh the selection marks on all built
		 * pages, including the neighbours of the visible one.
		 */
		private List<GridView> gridViews = new ArrayList<GridView>();
		
		public MonthAdapter() {
			super();
		}
		
		public void notifyRefreshUI() {
			for(GridView gridView : gridViews) {
				DayAdapter dayAdapter = (DayAdapter) gridView.getAdapter();
				dayAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			GridView gridView;
			// Recycled grids are reused, but each always gets a new DayAdapter for this position's
			// month.
			if(convertView == null) {
				gridView = createGridView();
				convertView = gridView;
			} else {
				gridView = (GridView) convertView;
			}
			DateBean selectedDate=getDateBeanByPosition(position);
			MonthPager monthPager = new MonthPager(selectedDate.year, selectedDate.month);
			gridView.setAdapter(new DayAdapter(activity, monthPager.dayItems, position));
			
			// Reused grids are already listed, so the list grows only with the number of grids
			// created.
			if(!gridViews.contains(gridView)) {
				gridViews.add(gridView);
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			// Gives paging with no reachable end; only positions near basePosition are used.
			return Integer.MAX_VALUE;
		}
	}

	class DayAdapter extends ArrayAdapter<DayItem> {
		/**
		 * The page this grid belongs to, compared with selectedPagePosition so that only the
		 * matching page marks the cell.
		 */
		private int pagePosition;
		private List<DayItem> mList;
		
		public DayAdapter(Context context, List<DayItem> list, int pagePosition) {
			super(context, 0, list);
			mList = list;
			this.pagePosition = pagePosition;
		}
		
		public void setData(List<DayItem> list) {
			mList.clear();
			mList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textView;
			// New cells are a vertical LinearLayout holding one TextView of 33 by 24 dp, centred
			// with 4 dp above and below; recycled cells reach the TextView as child 0.
			if (convertView == null) {
				LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				textView = new TextView(activity);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)DM.dpToPx(33), (int)DM.dpToPx(24));
				linearParams.topMargin=(int)DM.dpToPx(4);
				linearParams.bottomMargin=(int)DM.dpToPx(4);
				linearParams.gravity=Gravity.CENTER;
				textView.setLayoutParams(linearParams);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(0xFF323232);

				linearLayout.addView(textView);
				
				convertView=linearLayout;
			} else {
				LinearLayout linearLayout = (LinearLayout) convertView;
				textView = (TextView) linearLayout.getChildAt(0);
			}

			final DayItem dayItem = mList.get(position);

			// Blank cells stay in the grid, invisible and unclickable, so that days line up under
			// their weekdays.
			if (dayItem.isVisible) {
				textView.setVisibility(View.VISIBLE);
				textView.setClickable(true);
				textView.setText(String.valueOf(dayItem.day));

				
				if (dayItem.usefull) {
					// The selected flag is recomputed from the shared fields on every bind, so a
					// cell deselected from another page loses its circle once the grid refreshes.
					if(selectedPagePosition==pagePosition && selectedDayItem==position){
						dayItem.selected = true;
					}else{
						dayItem.selected = false;	
					}
					
					// Selected takes precedence over today: a selected cell shows white text on a
					// blue circle, today alone shows red text, and other selectable days show dark
					// grey text.
					if (dayItem.selected) {
						textView.setBackgroundResource(R.drawable.shape_blue_circle);
						textView.setTextColor(0xFFFFFFFF);
					} else if(dayItem.today) {
						textView.setBackgroundColor(0x00000000);
						textView.setTextColor(0xFFF03C3C);
					} else {
						textView.setBackgroundColor(0x00000000);
						textView.setTextColor(0xFF323232);
					}

					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the selected cell clears the selection, and tapping any
							// other selectable cell moves it here; replacing the shared pair keeps
							// at most one day selected across all pages, and notifyRefreshUI then
							// redraws every tracked grid.
							dayItem.selected = !dayItem.selected;
							if (dayItem.selected) {
								selectedPagePosition=pagePosition;
								selectedDayItem=position;
							} else {
								selectedPagePosition=-1;
								selectedDayItem=-1;
							}

							((MonthAdapter) viewPager.getAdapter()).notifyRefreshUI();
						}
					});
				} else {
					// Days outside the allowed range show light grey and lose any click listener
					// left on a recycled view.
					textView.setBackgroundColor(0x00000000);
					textView.setTextColor(0xFFC8C8C8);
					textView.setOnClickListener(null);
				}
			} else {
				textView.setVisibility(View.INVISIBLE);
				textView.setClickable(false);
			}
			return convertView;
		}
	}

	private DateBean getDateBeanByPosition(int position) {
		// Months away from the base month; negative for earlier pages.
		int plusMonthCount = position - basePosition;
		
		DateBean d = new DateBean();
		if (Math.abs(baseDate.month + plusMonthCount) > 0) {
			// Counts month m of year y as y * 12 + m, so a remainder of 0 means December of the
			// previous year; e.g. base month 11 of year Y with plusMonthCount 1 gives 12Y + 12, so
			// year Y + 1 and m 0, corrected to month 12 of year Y, while plusMonthCount 3 gives
			// 12Y + 14, so year Y + 1, month 2.
			int value = (baseDate.year * 12 + baseDate.month) + plusMonthCount;
			d.year = value / 12;
			int m = value % 12;
			if (m == 0) {
				d.year--;
				d.month = 12;
			} else {
				d.month = m;
			}
		} else if(Math.abs(baseDate.month + plusMonthCount) == 0) {
			d.year = baseDate.year - 1;
			d.month = 12;
		}  else {
			d.year = baseDate.year;
			d.month = baseDate.month + plusMonthCount;
		}

		return d;
	}
	
	private int getPositionByDateBean(DateBean date){
		// Inverse of getDateBeanByPosition; the day is ignored, so every day of a month maps to
		// the same page.
		int diffMonthCount = (date.year * 12 + date.month) - (baseDate.year * 12 + baseDate.month);
		return basePosition + diffMonthCount;
	}
	
	public int getPositionByDate(int year, int month, int day) {
		return getPositionByDateBean(new DateBean(year, month, day));
	}
	
	private void setYearAndMonthTv(DateBean selectedDate) {
		int month=selectedDate.month;
		// Pads the month to two digits, so month 3 shows as 03.
		if(month<10){
			yearAndMonthTv.setText(selectedDate.year+"年"+"0"+month+"月");
		}else{
			yearAndMonthTv.setText(selectedDate.year+"年"+month+"月");
		}
	}
	
	private GridView createGridView() {
		GridView gridView = new GridView(activity);
		// Uses the full screen width in pixels and a fixed 200 dp height, with seven columns for
		// one row per week.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DM.getWidthPixels(),(int)DM.dpToPx(200));
		gridView.setLayoutParams(layoutParams);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER);
		gridView.setPadding(0, (int)DM.dpToPx(5), 0, (int)DM.dpToPx(-4));
		gridView.setHorizontalFadingEdgeEnabled(false);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setSelected(false);
		// An empty drawable as the selector, so a pressed cell shows no list highlight.
		gridView.setSelector(new BitmapDrawable());
		return gridView;
	}
	
	/**
	 * Builds one month as grid cells: blank cells up to the weekday of the 1st, then one cell per
	 * day, with its selectable and today flags taken from compareToday.
	 */
	class MonthPager {
		public int year;
		public int month;
		public int minDay;
		public int maxDay;
		public List<DayItem> dayItems = new ArrayList<DayItem>();

		public MonthPager(int year, int month) {
			this.year = year;
			this.month = month;

			Calendar calendar = Calendar.getInstance();
			// start from the first day so shorter months don't roll over into the next one
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);

			minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, minDay);

			// Calendar numbers Sunday as 1, so the grid starts on Sunday; a month whose 1st is a
			// Wednesday (4) gets three blank cells.
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			for (int i = 1; i < week; i++) {
				DayItem dayItem = new DayItem(year, month, 0);
				dayItem.index = dayItems.size();
				dayItems.add(dayItem);
			}

			maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = minDay; i <= maxDay; i++) {
				DayItem dayItem = new DayItem(year, month, i);
				
				// Uses a separate Calendar per day, since compareToday zeroes the time fields of
				// the one it receives.
				Calendar c=Calendar.getInstance();
				c.set(year, month-1, i);
				int compareResult = compareToday(c);
				
				// compareResult is today compared with the day: 0 is today, negative is later, and
				// positive is earlier or past the validDays window, so only today and allowed
				// later days are selectable.
				dayItem.usefull = compareResult<= 0;
				dayItem.today = compareResult == 0;
				dayItem.index = dayItems.size();
				dayItems.add(dayItem);
			}

			calendar.set(Calendar.DAY_OF_MONTH, maxDay);
			calendar.get(Calendar.DAY_OF_WEEK);
			int size = dayItems.size();
			for (int i = size; i < 24; i++) {
				DayItem dayItem = new DayItem(year, month, 0);
				dayItem.index = dayItems.size();
				dayItems.add(dayItem);
			}
		}
		
		/**
		 * Compares today with the given day at midnight, except that later days beyond today plus
		 * validDays yield 1, like past days. With validDays 29, today moves 29 days ahead: a day
		 * 30 days out compares as 1 and is returned, while a day 29 days out compares as 0 and
		 * falls through to the negative result.
		 */
		private int compareToday(Calendar calendar){
			Calendar today=Calendar.getInstance();
			today.setTime(new Date());
			
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			
			// Changes the caller's Calendar; zeroing the time on both sides makes the comparison
			// by date alone.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			int result=today.compareTo(calendar);
			
			if(result < 0){
				Log.e("", "----validDays="+validDays);
				// Only a positive validDays sets an upper bound.
				if(validDays > 0) {
					today.add(Calendar.DAY_OF_YEAR, validDays);
				DateBean date=new DateBean(today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DAY_OF_MONTH));
				
				int compareToDate = calendar.compareTo(today);
				
				if(compareToDate == 1){
					Log.e("", "dateBean="+date.toString());
					return compareToDate;
				}else{
					return result;
				}
				}
			}
			return result;
		}

		@Override
		public String toString() {
			return "MonthPager [year=" + year + ", month=" + month + ", minDay="
					+ minDay + ", maxDay=" + maxDay + ", dayItems=" + dayItems
					+ "]";
		}
	}

	class DayItem {
		public int year;
		public int month;
		public int day;
		public int week;
		public int index;

		public boolean isVisible;
		public boolean usefull;//是否可选
		public boolean selected;
		public boolean today;

		public DayItem(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
			init();
		}

		private void init() {
			// Day 0 marks a blank cell, which keeps week 0 and every flag false.
			if (day == 0) {
				isVisible = false;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month - 1, day);
				this.week = calendar.get(Calendar.DAY_OF_WEEK);
				this.isVisible = true;
				// MonthPager replaces this flag with its own compareToday result right after
				// construction.
				this.today = isToday();
			}
		}

		public boolean isToday() {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			long timeMillis = calendar.getTimeInMillis();
			long days = timeMillis / (1000 * 60 * 60 * 24);
			long nowDays = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
			return days == nowDays;
		}

		@Override
		public String toString() {
			return "DayItem [today=" + today + ", selected=" + selected
					+ ", usefull=" + usefull + ", isVisible=" + isVisible
					+ ", index=" + index + ", year=" + year + ", month=" + month
					+ ", day=" + day + ", week=" + week + "]";
		}
	}

	/**
	 * Year, 1-based month and day; day stays 0 when getDateBeanByPosition builds it.
	 */
	class DateBean {
		public int year;
		public int month;
		public int day;

		public DateBean() {
			
		}
		
		public DateBean(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		@Override
		public String toString() {
			return "SelectedDate [year=" + year + ", month=" + month + ", day="
					+ day + "]";
		}
	}
	
	public interface OnDateSelectedListener{
		/**
		 * month is 1-based.
		 */
		public void onDateSelected(int year,int month,int day);
	}
}
