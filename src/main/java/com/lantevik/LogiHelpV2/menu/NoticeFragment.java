/*
 * Shows notices of two kinds from HelpManager as a list whose rows open and close to show their
 * content. Each load method shows a delayed progress dialog and builds NoticeItem objects on a
 * background task, tagging each with type 0 or 1. In onPostExecute it dismisses the dialog,
 * refills the shared notices list, switches between the list and the empty image and text, and
 * scrolls to the top. NoticeAdapter reads that same list, which is only cleared and refilled,
 * never replaced. The load methods use views that onCreateView sets, so onCreateView must run
 * before them.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

import app.codec.AppLog;
import app.codec.ParamMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NoticeFragment extends Fragment {
	
	/**
	 * One row of the list. expanded lives here rather than in the row view, so a row rebuilt by
	 * getView comes back in the same open or closed state.
	 */
	class NoticeItem {
		String title;
		String content;
		String date;
		boolean expanded = false;
		int type;		// 0=로지헬프 1=기사
	}
	
	/**
	 * The only list the adapter reads. Each load clears and refills it in place so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<NoticeItem> notices = new ArrayList<NoticeItem>();
	private ListView listView;
	private TextView emptyText;
	private ImageView emptyImage;
	private NoticeAdapter adapter = null;
	private ViewGroup rootView;

	/**
	 * 전체 공지 메시지 로드
	 */
	public void loadAllNotices(final String dateFrom, final String dateTo) {
		
		// The dialog is dismissed in onPostExecute on every path, because doInBackground catches
		// its exceptions and always returns.
		DialogUtils.showDelayed(getActivity(), false, null);
		new BackgroundTask<Void, Void>() {
			// Filled off the main thread and handed to the list in onPostExecute, so an early
			// return or a failure shows the empty state.
			ArrayList<NoticeItem> loaded = new ArrayList<NoticeItem>();
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void p) {
				
				try {
					// The readiness wait and both queries all run while HelpManager's lock object
					// is held.
					synchronized (HelpManager.getInstance().getLock()) {
						long startTime = System.currentTimeMillis();
						// Polls isReady for up to 2000 ms without sleeping. Math.abs makes a
						// backward clock jump still count as elapsed time.
						while(Math.abs(System.currentTimeMillis() - startTime) < 2000) {
							if(HelpManager.getInstance().isReady() == true) break;
						}

						// A timeout with HelpManager still not ready returns with loaded empty, so
						// onPostExecute shows the empty state.
						if(HelpManager.getInstance().isReady() == false) return null;
						
						// 로지헬프 공지
						ArrayList<ParamMap> tableGcmNotice = HelpManager.getInstance().selectGcmNotices(dateFrom, dateTo);
						// Each table is checked on its own. For example, a null first table and
						// three rider records still yield three items.
						if(tableGcmNotice != null) {
							for(ParamMap record : tableGcmNotice) {
								NoticeItem item = new NoticeItem();
								item.title		= record.getString("NoticeTitle");
								item.content	= record.getString("NoticeMent");
								item.date		= record.getString("NoticeDate");
								item.type		= 0;
								loaded.add(item);
							}
						}
						
						// 기사 공지
						ArrayList<ParamMap> tableRiderNotice = HelpManager.getInstance().selectRiderNotices(dateFrom, dateTo);
						if(tableRiderNotice != null) {
							for(ParamMap record : tableRiderNotice) {
								NoticeItem item = new NoticeItem();
								item.title		= record.getString("NoticeTitle");
								item.content	= record.getString("NoticeMent");
								item.date		= record.getString("NoticeDate");
								item.type		= 1;
								loaded.add(item);
							}
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void p) {
				DialogUtils.dismissDialog();
				notices.clear();
				notices.addAll(loaded);
				
				try {
					// Sorts ascending by collator order of the raw date strings, then reverses to
					// descending. The sort is stable, so two items with equal dates, a type 0
					// added before a type 1, end up with the type 1 first after the reverse.
					Collections.sort(notices, dateComparator);
					Collections.reverse(notices);
					
					if(notices != null) {
						if(notices.size() > 0) {
							emptyText.setVisibility(View.GONE);
							emptyImage.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
							// adapter and listView are only null before onCreateView has run.
							if(adapter != null) adapter.notifyDataSetChanged();
							if(listView != null) listView.setSelection(0);
						} else {
							emptyText.setVisibility(View.VISIBLE);
							emptyImage.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
		}.execute(null);
	}
	
	/**
	 * 로지헬프 공지 메시지 로드
	 */
	public void loadLogiHelpNotices(final String dateFrom, final String dateTo) {
		
		DialogUtils.showDelayed(getActivity(), false, null);
		
		new BackgroundTask<Void, Void>() {
			// Stays null if HelpManager is not ready, the table is null, or an exception is thrown
			// before it is assigned. In those cases onPostExecute keeps the notices already shown.
			ArrayList<NoticeItem> loaded;
			
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void p) {
				
				try {
					synchronized (HelpManager.getInstance().getLock()) {
						long startTime = System.currentTimeMillis();
						while(Math.abs(System.currentTimeMillis() - startTime) < 2000) {
							if(HelpManager.getInstance().isReady() == true) break;
						}

						if(HelpManager.getInstance().isReady() == false) return null;
						
						ArrayList<ParamMap> table = HelpManager.getInstance().selectGcmNotices(dateFrom, dateTo);
						if(table == null) return null;
						
						loaded = new ArrayList<NoticeItem>();
						
						for(ParamMap record : table) {
							NoticeItem item = new NoticeItem();
							item.title		= record.getString("NoticeTitle");
							item.content	= record.getString("NoticeMent");
							item.date		= record.getString("NoticeDate");
							item.type		= 0;
							loaded.add(item);
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void p) {
				DialogUtils.dismissDialog();
				// An empty table gives an empty, non-null list, so the screen changes to the empty
				// state. Only a null loaded keeps the old rows.
				if (loaded != null) {
					notices.clear();
					notices.addAll(loaded);
				}
				
				if(notices != null) {
					if(notices.size() > 0) {
						emptyText.setVisibility(View.GONE);
						emptyImage.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						if(adapter != null) adapter.notifyDataSetChanged();
						if(listView != null) listView.setSelection(0);
					} else {
						emptyText.setVisibility(View.VISIBLE);
						emptyImage.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
		}.execute(null);
	}

	/**
	 * 기사 공지 메시지 로드
	 */
	public void loadDriverNotices(final String dateFrom, final String dateTo) {
		
		DialogUtils.showDelayed(getActivity(), false, null);
		
		new BackgroundTask<Void, Void>() {
			ArrayList<NoticeItem> loaded;
			
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void p) {
				
				try {
					// Unlike the other two loads, this one checks readiness once, without waiting
					// or holding the lock. If HelpManager is not ready, the old list stays as it
					// was.
					if(HelpManager.getInstance().isReady() == false) return null;
					
					ArrayList<ParamMap> table = HelpManager.getInstance().selectRiderNotices(dateFrom, dateTo);
					if(table == null) return null;
					
					loaded = new ArrayList<NoticeItem>();
					
					for(ParamMap record : table) {
						NoticeItem item = new NoticeItem();
						item.title		= record.getString("NoticeTitle");
						item.content	= record.getString("NoticeMent");
						item.date		= record.getString("NoticeDate");
						item.type		= 1;
						loaded.add(item);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void p) {
				DialogUtils.dismissDialog();
				if (loaded != null) {
					notices.clear();
					notices.addAll(loaded);
				}
				
				try {
					if(notices != null) {
						if(notices.size() > 0) {
							emptyText.setVisibility(View.GONE);
							emptyImage.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
							if(adapter != null) adapter.notifyDataSetChanged();
							if(listView != null) listView.setSelection(0);
						} else {
							emptyText.setVisibility(View.VISIBLE);
							emptyImage.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
		}.execute(null);
	}

	/**
	 * Indexes straight into notices by position. getItem returns null and getItemId returns 0, so
	 * callers must work from the position.
	 */
	public class NoticeAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public NoticeAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no listener or
			// visibility is carried over from another item.
			View view = inflater.inflate(R.layout.item_notice, parent, false);

			try {
				final NoticeItem notice = notices.get(position);

				TextView date, title , content;
				final ImageView notice_type;
				final RelativeLayout subject , contents;
				
				date = (TextView)view.findViewById(R.id.txtDate);
				title = (TextView)view.findViewById(R.id.txtTitle);
				content = (TextView)view.findViewById(R.id.txtText);

				notice_type = (ImageView)view.findViewById(R.id.ivType);
				subject = (RelativeLayout)view.findViewById(R.id.rlSubject);
				contents = (RelativeLayout)view.findViewById(R.id.rlContents);
				
				// 모든 정보를 set한다.
				date.setText(notice.date);
				title.setText(notice.title);
				content.setText(notice.content);
				
				// A type other than 0 or 1 leaves the icon background as the layout sets it.
				switch(notice.type) {
				case 0:		//로지헬프
					notice_type.setBackgroundResource(R.drawable.notice_logihelp_ico);
					break;
				case 1:		//기사
					notice_type.setBackgroundResource(R.drawable.notice_driver_ico);
					break;
				}

				// 펼침 상태에 따라 내용 표시
				if(notice.expanded){
					contents.setVisibility(View.VISIBLE);
					subject.setBackgroundResource(R.drawable.notice_title_back_bt_s);
				}
				else{
					contents.setVisibility(View.GONE);
					subject.setBackgroundResource(R.drawable.notice_title_back_bt_n);
				}

				// 제목을 누르면 내용을 펼치거나 접는다
				subject.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(notice.expanded){
							contents.setVisibility(View.GONE);
							subject.setBackgroundResource(R.drawable.notice_title_back_bt_n);
						}
						else{
							contents.setVisibility(View.VISIBLE);
							subject.setBackgroundResource(R.drawable.notice_title_back_bt_s);
						}
						notice.expanded = !notice.expanded;
					}
				});

			} catch (Exception ignore) {
				AppLog.logException(ignore);
			}
			return view;
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    	
    	// rootView is kept across calls, so a recreated fragment view reuses the same list,
    	// adapter and notices instead of inflating again.
    	if(rootView == null){
    		rootView = (ViewGroup) inflater.inflate(
					R.layout.list_notice, viewGroup, false);
    		listView = (ListView) rootView.findViewById(R.id.listViewNotice);
    		emptyText	= (TextView) rootView.findViewById(R.id.txtNoOrder);
    		emptyImage	= (ImageView) rootView.findViewById(R.id.ivNoOrder);
    	
    		adapter = new NoticeAdapter(getActivity());
    		listView.setAdapter(adapter);
		}
    	
    	return rootView;
	}
    
    /**
     * Compares the date strings with the default-locale Collator, so the order follows string
     * collation and the strings are not parsed as dates.
     */
    private static final Comparator<NoticeItem> dateComparator = new Comparator<NoticeItem>() {
    	private final Collator collator = Collator.getInstance();
    	
		@Override
		public int compare(NoticeItem lhs, NoticeItem rhs) {
			return collator.compare(lhs.date, rhs.date);
		}
	};
}
