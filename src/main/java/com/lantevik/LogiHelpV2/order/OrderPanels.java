/*
 * Holds the four order-popup fragments under their concrete types and exposes each fragment's root
 * view to OrderPopupController. The constructor receives them as OrderFragment and casts each one,
 * so a fragment of the wrong subclass fails with ClassCastException at construction time.
 */
package com.lantevik.LogiHelpV2.order;

import android.view.View;

public class OrderPanels {

    public MessageFragment messagePanel;
    public OrderSlotFragment callPanel;
    public NoticeFragment noticePanel;
    public WorkInfoFragment servicePanel;

    public OrderPanels(OrderFragment msgPanel, OrderFragment callPanel, OrderFragment noticePanel, OrderFragment servicePanel) {
        // The argument order is message, order, notice, work info; OrderPopupController's slots 0
        // to 3 follow the same order.
        this.messagePanel = (MessageFragment) msgPanel;
        this.callPanel = (OrderSlotFragment) callPanel;
        this.noticePanel = (NoticeFragment) noticePanel;
        this.servicePanel = (WorkInfoFragment) servicePanel;

        MessageFragment noticeFrag = this.messagePanel;
        noticeFrag.getRootView();
    }

    public MessageFragment getMessagePanel() { return messagePanel; }
    public NoticeFragment getNoticePanel() { return noticePanel; }
    public OrderSlotFragment getCallPanel() { return callPanel; }
    public WorkInfoFragment getServicePanel() { return servicePanel; }

    // MARK: -유틸성 함수.
    public View getMessageView() {
        return messagePanel.getRootView();
    }

    public View getNoticeView() {
        return noticePanel.getRootView();
    }

    public View getCallView() {
        callPanel.getRootView().getId();
        return callPanel.getRootView();
    }

    public View getServiceView() {
        return servicePanel.getRootView();
    }

    /**
     * Gives the same slot value to all four fragments; OrderPopupController.init calls it with the
     * app type.
     */
    public void setDisplayMode(int slot) {
        messagePanel.setSlot(slot);
        callPanel.setSlot(slot);
        noticePanel.setSlot(slot);
        servicePanel.setSlot(slot);
    }
}
