/*
 * Lists orders from HelpManager in one of two modes set by setDispatchMode: dispatch orders, or
 * completed orders, as the empty-state texts call them. loadOrders queries the current mode on a
 * background task, builds an OrderRecord per row, and in onPostExecute copies the results into the
 * orders list that OrderAdapter reads, then shows either the list or a mode-specific empty
 * message. The list item click, the row click and the detail button each open the order screen for
 * the row's order number, and the memo button goes through sendMemo to a confirm dialog.
 * dispatchMode is read when the query runs, when the empty text is chosen and when each row is
 * drawn, so set it before loading.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.OrderRecord;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import app.codec.AppLog;
import app.codec.ParamMap;

import java.util.ArrayList;

public class TodayWorkFragment extends Fragment {

	/**
	 * Created once in onCreateView and afterwards only cleared and refilled, so the adapter always
	 * sees the same list. It is null before onCreateView.
	 */
	private ArrayList<OrderRecord> orders;
	private OrderAdapter adapter;
	private ImageView emptyImage;
	private TextView emptyText;
	private ListView listView;
	
	/**
	 * Only used as a scratch variable for the record being built in doInBackground.
	 */
	private OrderRecord currentOrder = null;
	
	/**
	 * Also decides the last argument to openOrderScreen, which always gets its inverse.
	 */
	private boolean dispatchMode = false;
	
	private View rootView = null;
	
	/**
	 * 리스트 아이템을 클릭하면 주문 화면을 연다
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long id) {
			// itemIndex is a list position. getCount caps rows at 200, so it always falls within
			// orders.
			AppUtils.openOrderScreen(orders.get(itemIndex).nTNo, true, false, !dispatchMode);
		}
	};
	
	/**
	 * 주문 리스트를 다시 불러와서 보여준다.
	 */
	public void loadOrders() {
		
		// Dismissed in onPostExecute on every path, because doInBackground catches its exceptions.
		DialogUtils.showDelayed(AppState.appContext, false, null);
		
		new BackgroundTask<Void, Void>() {
			
			private ArrayList<OrderRecord> loaded = null;
			
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void p) {
				
				try {
					
					// When HelpManager is not ready, loaded stays null and the rows already shown
					// are kept.
					if(HelpManager.getInstance().isReady() == false) return null;
					
					ArrayList<ParamMap> table = HelpManager.getInstance().selectOrderList(dispatchMode);
					if(table == null) return null;
					
					// Records are collected into a separate list here and copied into orders
					// on the UI thread. Before onCreateView, orders is null and onPostExecute
					// skips on the null check.
					loaded = new ArrayList<OrderRecord>();
					
					for(ParamMap record : table) {
						
						currentOrder = new OrderRecord();
						currentOrder.nTNo		= record.getInt("TNo");
						currentOrder.strStart	= record.getString("Start");
						currentOrder.strDest	= record.getString("Dest");
						currentOrder.strVia1	= record.getString("Via1");
						currentOrder.strVia2	= record.getString("Via2");
						currentOrder.strVia3	= record.getString("Via3");
						currentOrder.nDistance	= record.getInt("Distance");
						currentOrder.nCharge	= record.getInt("Charge");
						// Integer flags become booleans by > 0: 1 gives true, while 0 or a
						// negative gives false. The same holds for CarStick and Tran.
						currentOrder.bCorp		= record.getInt("Corp") > 0;
						currentOrder.bCarStick	= record.getInt("CarStick") > 0;
						currentOrder.bTran 		= record.getInt("Tran") > 0;
						currentOrder.nPayType	= record.getInt("PayType");
						currentOrder.nAfterPayType = record.getInt("AfterPayType");
						currentOrder.date		= record.getString("Date");
						currentOrder.time		= record.getString("Time");
						currentOrder.strEtc		= record.getString("Etc");
						currentOrder.dateStart	= record.getString("StartDate");
						currentOrder.timeStart	= record.getString("StartTime");
						currentOrder.dateFinish	= record.getString("FinishDate");
						currentOrder.timeFinish	= record.getString("FinishTime");
						
						loaded.add(currentOrder);
					}
					
				} catch (Exception e) {
					AppLog.logException(e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void p) {
				DialogUtils.dismissDialog();
				
				// Before onCreateView, orders is null, so only the dialog is dismissed.
				if(orders != null) {
					// A null loaded keeps the previous rows. If an exception is thrown partway
					// through the loop, loaded holds the records read so far, and those are shown.
					if(loaded != null) {
						orders.clear();
						orders.addAll(loaded);
					}
					if(orders.size() > 0) {
						adapter.notifyDataSetChanged();
						
						emptyText.setVisibility(View.GONE);
						emptyImage.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						// The empty message depends on the mode, so a reload after setDispatchMode
						// changes it.
						if(dispatchMode)		emptyText.setText("배차 내역이 없습니다.");
						else					emptyText.setText("완료 내역이 없습니다.");
						
						emptyText.setVisibility(View.VISIBLE);
						emptyImage.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
		}.execute(null);
	}
	
	public void setDispatchMode(boolean isDispatchMode) {
		dispatchMode = isDispatchMode;
	}
	
	/**
	 * 기사들에게 메모를 전송함
	 * @param nTNo		전송할 주문 번호
	 */
	public void sendMemo(final int nTNo) {
		
		MessageDialog.ResultCallback onSendCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object ... params) {
				
				// Only a callback with exactly one parameter, cast to String as the memo, sends
				// anything. Other counts are ignored.
				if(params != null && params.length == 1) {
					String strMemo = (String) params[0];
					
					boolean result = HelpManager.getInstance().updateRiderMemo(nTNo, strMemo);
					// A failed update shows a short toast, and a successful one shows nothing.
					if(result == false) {
						Toast.makeText(getActivity().getApplicationContext(), getString(R.string.rider_memo_send_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		
		// Cancelling does nothing.
		MessageDialog.ResultCallback onCancelCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object ... params) {
			}
		};
		
		DialogUtils.showConfirmDialog(getActivity(), getString(R.string.rider_memo_title), nTNo, onSendCallback, onCancelCallback);
	}
	
	/**
	 * 주문 리스트 어댑터
	 */
	public class OrderAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		/**
		 * The orders argument is not stored. getItem, getCount and getView read the fragment's
		 * orders field, which onCreateView passes in as this same list.
		 */
		OrderAdapter(Context context, ArrayList<OrderRecord> orders) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
	    @Override
		public OrderRecord getItem(int index) {
	        return orders.get(index);
	    }

	    @Override
		public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * For example, 250 orders give 200 rows, and orders past index 199 are never drawn.
	     */
	    @Override
		public int getCount() {
	    	// 최대 200개까지만 표시
	    	return Math.min(orders.size(), 200);
	    }
	    
	    /**
	     * 새로운 아이템을 생성해서 화면에 보여줄 때 호출
	     */
	    @Override
	    public View getView(final int index, View wView, ViewGroup parent) {
	    	// A fresh row is inflated on every call and wView is ignored. If orders is empty, the
	    	// bare layout is returned.
	    	View view = inflater.inflate(R.layout.list_order_slot, parent, false);
	    	if(orders.size() > 0) {
	    		
	    		final OrderRecord record = orders.get(index);
	    		
	    		LinearLayout slotLayout = (LinearLayout) view.findViewById(R.id.llListOrderSlot);
	    		TextView txtTNo		= (TextView) view.findViewById(R.id.txtTNo);
	    		TextView txtEtc		= (TextView) view.findViewById(R.id.txtEtc);
	    		TextView txtTime	= (TextView) view.findViewById(R.id.txtTime);
	    		TextView txtStart	= (TextView) view.findViewById(R.id.txtStart);
	    		
	    		LinearLayout llVia1	= (LinearLayout) view.findViewById(R.id.ll_via_1);
	    		TextView txtVia1	= (TextView) view.findViewById(R.id.txtVia_1);
	    		LinearLayout llVia2	= (LinearLayout) view.findViewById(R.id.ll_via_2);
	    		TextView txtVia2	= (TextView) view.findViewById(R.id.txtVia_2);
	    		LinearLayout llVia3	= (LinearLayout) view.findViewById(R.id.ll_via_3);
	    		TextView txtVia3	= (TextView) view.findViewById(R.id.txtVia_3);
	    		
	    		TextView txtDest 	= (TextView) view.findViewById(R.id.txtDest);
	    		Button 	btnDetail	= (Button) view.findViewById(R.id.btnViewDetailOrder);	// 상세보기 버튼
	    		Button 	btnMemo		= (Button) view.findViewById(R.id.btnSendRecommendation);	// 기사 메모 버튼

	    		RelativeLayout rlPayLater = (RelativeLayout) view.findViewById(R.id.rl_payLater);
	    		ImageView ivPayLater	= (ImageView) view.findViewById(R.id.imgPayLater);
	    		TextView txtPayLater	= (TextView) view.findViewById(R.id.txtPayLater);
	    		TextView txtCharge	= (TextView) view.findViewById(R.id.txtCharge);
	    		
	    		LinearLayout llOption = (LinearLayout) view.findViewById(R.id.llOption);
	    		LinearLayout llOptionCorp = (LinearLayout) view.findViewById(R.id.ll_corp);
	    		LinearLayout llOptionStick = (LinearLayout) view.findViewById(R.id.ll_stick);
	    		LinearLayout llOptionTran = (LinearLayout) view.findViewById(R.id.ll_tran);
	    		
	    		RelativeLayout rlTemp = (RelativeLayout) view.findViewById(R.id.rlTemp);
	    		RelativeLayout rlEtc = (RelativeLayout) view.findViewById(R.id.rlEtc);
	    		
	    		// 슬롯을 클릭하면 상세보기 모드로 화면 전환
	    		slotLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.openOrderScreen(record.nTNo, true, false, !dispatchMode);
					}
				});
	    		
	    		txtTNo.setText(String.valueOf(record.nTNo));
	    		
	    		// length() is called on strEtc and on the via strings directly, so those fields
	    		// must be non-null.
	    		if(record.strEtc.length() > 0){
	    			rlTemp.setVisibility(View.GONE);
	    			rlEtc.setVisibility(View.VISIBLE);
		    		txtEtc.setText(record.strEtc);
	    		}else{
	    			rlTemp.setVisibility(View.VISIBLE);
	    			rlEtc.setVisibility(View.GONE);
	    		}
	    		
	    		// Exactly one of the two conditions always holds, so the loop breaks in its first
	    		// pass. It sets either strEtc or a placeholder text.
	    		while(true) {
	    			if(record.strEtc.length() > 0){
			    		txtEtc.setText(record.strEtc);
		    			break;
			    	}
			    	
			    	if(record.strEtc.length() <= 0){
			    		txtEtc.setText("내용없음");
		    			break;
			    	}
	    		}
	    		
	    		// 예약시간은 숨기고 출발시간과 출발지를 표시
	    		txtTime.setVisibility(View.GONE);
	    		// Prefixes the start time with two spaces: timeStart "T" and strStart "S" give "T
	    		// S".
	    		txtStart.setText(new StringBuilder(record.timeStart).append("  ").append(record.strStart).toString());
	    		
	    		// 경유1이 있을 때 추가
	    		if(record.strVia1.length() > 0) {
	    			txtVia1.setText(record.strVia1);	// 경유지 1
	    			llVia1.setVisibility(View.VISIBLE);
	    		} else {
	    			llVia1.setVisibility(View.GONE);
	    		}
	    		
	    		// 경유2가 있을 때 추가
	    		if(record.strVia2.length() > 0) {
	    			txtVia2.setText(record.strVia2);	// 경유지 2
	    			llVia2.setVisibility(View.VISIBLE);
	    		} else {
	    			llVia2.setVisibility(View.GONE);
	    		}
	    		
	    		// 경유3이 있을 때 추가
	    		if(record.strVia3.length() > 0) {
	    			txtVia3.setText(record.strVia3);	// 경유지 3
	    			llVia3.setVisibility(View.VISIBLE);
	    		} else {
	    			llVia3.setVisibility(View.GONE);
	    		}
	    		
	    		// 완료 내역일 경우 도착시간
	    		if(!dispatchMode) {
	    			txtDest.setText(new StringBuilder(record.timeFinish).append("  ").append(record.strDest).toString());
	    		} else {
	    			txtDest.setText(record.strDest);
	    		}
	    		
	    		// 상세보기 버튼 클릭시 상세보기 화면으로 넘어감
	    		btnDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.openOrderScreen(record.nTNo, true, false, !dispatchMode);
					}
				});
	    		
	    		// 메모 버튼 클릭시 기사 메모 전송 대화상자 표시
	    		btnMemo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMemo(record.nTNo);
					}
				});
	    		
	    		//후불요금 나타냄
				txtCharge.setText(AppUtils.formatThousands(record.nCharge));
	    		// A positive nPayType shows the panel. nAfterPayType 2 picks
	    		// order_option_paytype_right, and any other value picks
	    		// order_option_paytype_after.
	    		if(record.nPayType > 0){
	    			rlPayLater.setVisibility(View.VISIBLE);
	    			
	    			if(record.nAfterPayType == 2){
		    			txtPayLater.setText(AppState.appContext.getString(R.string.order_option_paytype_right));
		    		}
		    		else{
		    			txtPayLater.setText(AppState.appContext.getString(R.string.order_option_paytype_after));
		    		}
		    		
	    		}
	    		else{
	    			rlPayLater.setVisibility(View.GONE);
	    		}
	    		
	    		// 옵션 표시
	    		boolean bHasOption = false;
	    		
	    		if(record.bCorp) {
	    			llOptionCorp.setVisibility(View.VISIBLE);
	    			bHasOption = true;
	    		} else {
	    			llOptionCorp.setVisibility(View.GONE);
	    		}

	    		if(record.bCarStick) {
	    			llOptionStick.setVisibility(View.VISIBLE);
	    			bHasOption = true;
	    		} else {
	    			llOptionStick.setVisibility(View.GONE);
	    		}

	    		if(record.bTran) {
	    			llOptionTran.setVisibility(View.VISIBLE);
	    			bHasOption = true;
	    		} else {
	    			llOptionTran.setVisibility(View.GONE);
	    		}
	    		
	    		if(bHasOption == true) {
	    			llOption.setVisibility(View.VISIBLE);
	    		} else {
	    			llOption.setVisibility(View.GONE);
	    		}
	    		
	    	}
	    	
	        return view;
	    }
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		 
		 // rootView is kept, so orders and the adapter are created once, and the loaded rows
		 // survive the view being recreated.
		 if(rootView == null){
			 rootView = inflater.inflate(
					 R.layout.fragment_today_work, viewGroup, false);
		 
			 listView	= (ListView) rootView.findViewById(R.id.lvOrderList);
			 emptyText	= (TextView) rootView.findViewById(R.id.txtNoOrder);
			 emptyImage	= (ImageView) rootView.findViewById(R.id.ivNoOrder);

			 orders = new ArrayList<OrderRecord>();
			 
			 adapter	= new OrderAdapter(AppState.appContext, orders);
			 listView.setAdapter(adapter);
			 
			 // This listener opens the same screen as the row's own click and its detail button.
			 listView.setOnItemClickListener(itemClickListener);
		 }
		 
		 return rootView;
	 }
}
