/*
 * Lists open orders for the rider and sends a dispatch request when one is tapped. Raw ParamMap
 * rows from outside go through updateOrders into the shared orders list, which OrderListAdapter
 * reads directly. A tap looks at the row's orderState and either sends the request at once, asks
 * first through a dialog, or does nothing. updateOrders and refreshEmptyState use HelpManager's
 * work report state to decide between the list and a message panel.
 */
package com.lantevik.LogiHelpV2.order;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.OrderRecord;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import java.util.ArrayList;

import app.codec.AppLog;
import app.codec.ParamMap;

public class OrderListFragment extends OrderFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final FragmentInfo screenType = FragmentRegistry.orderlistTab;

    private LinearLayout noOrderLayout, orderListLayout;
    private TextView distanceTitleText, startTitleText, destTitleText;
    private ListView orderListView;
    private TextView noOrderText;


    private OrderListAdapter orderAdapter;
    /**
     * Single list shared by the fragment and the adapter; replacing it with a new list would cut
     * the adapter off, so it is cleared and refilled instead.
     */
    ArrayList<OrderRecord> orders = new ArrayList<OrderRecord>();

    // 오더리스트에서 배차요청 선택시 오더의 상세정보를 표시할 변수
    private OrderRecord selectedOrder = null;

    private OrderSettings appSettings = AppState.orderSettings;

    public class OrderListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * The orderList argument is not stored; the adapter always reads the outer orders field.
         */
        OrderListAdapter(Context context, ArrayList<OrderRecord> orderList) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public OrderRecord getItem(int position) {
            return orders.get(position);
        }

        @Override
        public int getCount() {
            // Shows at most 200 rows; e.g. 250 orders give a count of 200.
            return Math.min(orders.size(), 200);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                // A fresh row is inflated on every call, so a recycled convertView is never
                // reused, and styles set on one row never carry over to another.
                view = inflater.inflate(R.layout.list_orderlist_item, parent, false);

                if (orders.size() > 0) {
                    OrderRecord order = orders.get(position);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.llOrderItem);
                    TextView distanceText = (TextView) view.findViewById(R.id.tvDistance);
                    TextView startText = (TextView) view.findViewById(R.id.tvStart);
                    TextView destText = (TextView) view.findViewById(R.id.tvDest);

                    // Odd positions get the second background; even ones keep the layout default,
                    // giving alternating stripes.
                    if((position % 2) == 1) {
                        layout.setBackgroundResource(R.drawable.orderlist_item_2_selector);
                    }

                    // The stored distance is multiplied by 100 before formatting, e.g. 15 becomes
                    // 1500. The unit is appended only when the formatter returns text, so an empty
                    // result shows nothing.
                    String distanceText_ = AppUtils.formatKilometers(order.nDistance * 100);
                    if(distanceText_.length() != 0) {
                        distanceText_ += AppUtils.distanceUnit(order.nDistance * 100);
                    }
                    distanceText.setText(distanceText_);

                    startText.setText(order.strStart);
                    destText.setText(order.strDest);
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void showCancelDialog() {
        // Confirming sends a normal, non-pre-allocated request for the order that was tapped;
        // cancelling does nothing.
        MessageDialog.ResultCallback clickYes = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                sendOrderRequest(false, selectedOrder.nTNo);
            }
        };

        MessageDialog.ResultCallback clickNo = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) { }
        };

        DialogUtils.showPersonalOrderDialog(getContext(), getString(R.string.normal_order_title), 
        		selectedOrder.strStart, selectedOrder.strDest, clickYes, clickNo);
    }

	@Override
	public FragmentInfo getListener() {
	    return screenType;
	}

    /**
     * Broadcasts code 20013 with the order number to every handler registered with HelpManager. It
     * then swaps the list for the have-order message, without waiting for a reply.
     */
    public void sendOrderRequest(boolean bPreAllocate, int nTNo) {
        Bundle bundle = new Bundle();
        bundle.putInt("nTNo", nTNo);
        bundle.putBoolean("bPreAllocate", bPreAllocate);
        HelpManager.getInstance().notifyHandlers(20013, bundle);

        noOrderText.setText(getString(R.string.have_order_message));
        noOrderText.setVisibility(View.VISIBLE);
        orderListView.setVisibility(View.GONE);
    }

    public void updateOrders(ArrayList<ParamMap> orderList) {
        try {
            // A null list keeps the current orders, but the visibility and adapter refresh below
            // still run.
            if (orderList != null) {
                orders.clear();
                for (ParamMap order : orderList) {
                    OrderRecord oData = new OrderRecord();
                    oData.nTNo = order.getInt("TNo");
                    oData.strStart = order.getString("Start");
                    oData.strDest = order.getString("Dest");
                    oData.nCharge = order.getInt("Charge");
                    oData.nPosX = order.getInt("PosX");
                    oData.nPosY = order.getInt("PosY");
                    oData.nState = order.getInt("State");
                    oData.bCorp = (order.getInt("Corp") > 0);
                    oData.bCarStick = (order.getInt("CarStick") > 0);
                    oData.bTran = (order.getInt("Tran") > 0);
                    oData.bCarStick = (order.getInt("CarStick") > 0);
                    oData.nPayType = order.getInt("PayType");
                    oData.nAfterPayType = order.getInt("AfterPayType");
                    oData.strVia1 = order.getString("Via1");
                    oData.strVia2 = order.getString("Via2");
                    oData.strVia3 = order.getString("Via3");
                    oData.nDistance = order.getInt("Distance");
                    oData.nRecvNumber = order.getInt("RecvNumber");
                    oData.bTestOrder = (order.getInt("TestOrder") > 0);
                    oData.bDeleted = (order.getInt("Deleted") > 0);
                    // Every incoming order starts waiting (0), so results from an earlier
                    // updateOrderState are lost on each refresh.
                    oData.orderState = 0;

                    orders.add(oData);
                }
            }
            // Visibility is only changed when the work report state is 0; in other states the
            // panels stay as they were and only the adapter is refreshed.
            if (HelpManager.getInstance().getWorkReportState() == 0) {
                if (orders.size() > 0) {
                    noOrderText.setText(getString(R.string.order_no_data));
                    noOrderText.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);
                    noOrderLayout.setVisibility(View.GONE);
                    orderListLayout.setVisibility(View.VISIBLE);
                } else {
                    noOrderText.setText(getString(R.string.order_no_data));
                    noOrderText.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.VISIBLE);
                    orderListLayout.setVisibility(View.GONE);
                }
            }

            orderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public void updateOrderState(int nTNo, boolean success) {
        // Marks every row with the matching order number, 1 for success and 2 for failure. The
        // adapter is not notified, and the new state only matters on the next tap.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).nTNo == nTNo) {
                if (success) {
                    orders.get(i).orderState = 1; // 성공
                } else {
                    orders.get(i).orderState = 2; // 실패
                }
            }
        }
    }

    public void refreshEmptyState() {
        // State 1 always shows the have-order message, whatever the list holds; otherwise the list
        // or the empty message is shown depending on whether orders remain.
        if (HelpManager.getInstance().getWorkReportState() == 1) {
            noOrderText.setText(getString(R.string.have_order_message));
            noOrderText.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
            orderListLayout.setVisibility(View.GONE);

        } else {
            if (orders.size() > 0) {
                noOrderText.setText(getString(R.string.order_no_data));
                noOrderText.setVisibility(View.GONE);
                orderListView.setVisibility(View.VISIBLE);
                noOrderLayout.setVisibility(View.GONE);
                orderListLayout.setVisibility(View.VISIBLE);
            } else {
                noOrderText.setText(getString(R.string.order_no_data));
                noOrderText.setVisibility(View.VISIBLE);
                orderListView.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.VISIBLE);
                orderListLayout.setVisibility(View.GONE);
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_orderlist, container, false);

		noOrderLayout = (LinearLayout) view.findViewById(R.id.llNoOrderlist);
		orderListLayout = (LinearLayout) view.findViewById(R.id.llOrderlist);
		distanceTitleText = (TextView) view.findViewById(R.id.tvTitleDistance);
        startTitleText  = (TextView) view.findViewById(R.id.tvTitleStart);
        destTitleText  = (TextView) view.findViewById(R.id.tvTitleDest);
		orderListView = (ListView) view.findViewById(R.id.listOrderlist);
		noOrderText = (TextView) view.findViewById(R.id.tvNoOrderlist);

        // The adapter is built over the same orders list the fragment keeps, so orders loaded
        // before the view exists show once it is created.
        orderAdapter = new OrderListAdapter(AppState.appContext, orders);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onViewReady() { }

    @Override
    public void onClick(View view) { }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            selectedOrder = this.orders.get(position);

            // Waiting rows send at once if direct allocation is enabled and otherwise ask first.
            // Successful rows (1) send again. Failed rows (2) do nothing.
            if (selectedOrder.orderState == 0) { // 오더 대기중 상태이면
                if (appSettings.orderlistDirectAllocate) { // 오더리스트 터치시 바로 배차가 활성화 되어있다면
                    sendOrderRequest(false, selectedOrder.nTNo);
                } else {
                    showCancelDialog();
                }
            } else if (selectedOrder.orderState == 1) {
                sendOrderRequest(false, selectedOrder.nTNo);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onResume() {
        // The column titles are reset to 13 sp on every resume.
        distanceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        startTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        destTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        super.onResume();
    }
}
