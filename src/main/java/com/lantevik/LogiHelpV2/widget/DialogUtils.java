/*
 * Static helpers that build and show the app's dialogs, toasts and a delayed wait spinner. Most
 * methods create a MessageDialog, set its title and content, attach OK and cancel listeners that
 * dismiss it and call a MessageDialog.ResultCallback, and then show it. Other methods only
 * construct and show a dedicated dialog class with the arguments passed in. For the spinner,
 * showDelayed stores its arguments in static fields under a lock and posts showTask to run after
 * 500 ms. dismissDialog removes that pending task and closes any spinner already shown. The
 * calendar dialog keeps its displayed month, header view and adapter in static fields, which its
 * month buttons read.
 */
package com.lantevik.LogiHelpV2.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.calendar.CalendarAdapter;
import com.lantevik.LogiHelpV2.widget.calendar.IconListAdapter;
import com.lantevik.LogiHelpV2.widget.calendar.StudioListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Has only static members. The spinner and calendar fields below are state shared by every caller.
 */
public class DialogUtils {
    /**
     * Month shown by the calendar dialog. Each showCalendarDialog call resets it to the current
     * time, and the previous and next buttons then move it one month at a time.
     */
    private static Calendar calendar;
    /**
     * Header pattern for the calendar dialog: the year and the month number, with no day.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 M월");
    /**
     * Header view of the most recent calendar dialog. It is assigned in showCalendarDialog and
     * rewritten by its month buttons.
     */
    private static TextView calendarText;
    /**
     * Grid adapter of the most recent calendar dialog. Its month buttons call setMonth on it, and
     * its OK button calls getSelectedDate.
     */
    private static CalendarAdapter calendarAdapter;

    /**
     * Spinner currently on screen, or null when none is shown. It is replaced and cleared only
     * inside synchronized (lock), in showTask and dismissDialog.
     */
    private static SpinnerDialog waitDialog = null;
    /**
     * Guards waitDialog and the three pending-show fields, so showTask reads the context, cancel
     * flag and callback stored by one showDelayed call together.
     */
    private static Object lock = new Object();
    /**
     * Posts showTask after a delay and removes it again when dismissDialog runs first.
     */
    private static Handler handler = new Handler();

    /**
     * Context for the next spinner. showDelayed sets it and showTask reads it. A second
     * showDelayed call before the delay ends overwrites it, so only the latest settings are used.
     */
    static private Context appContext = null;
    /**
     * Cancel flag for the next spinner, set by showDelayed together with appContext and callback.
     */
    static private boolean cancelable = false;
    /**
     * Callback for the next spinner. It is passed with cancelable to
     * SpinnerDialog.configureCancel.
     */
    static private MessageDialog.ResultCallback callback = null;

    /**
     * Runs once the 500 ms delay has passed. Under the lock it dismisses any spinner still on
     * screen so that at most one spinner is referenced. It then builds a new SpinnerDialog from
     * the stored context and cancel settings and shows it.
     */
    private static Runnable showTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    if (waitDialog != null)
                        waitDialog.dismiss();

                    waitDialog = null;
                    waitDialog = new SpinnerDialog(appContext);
                    waitDialog.configureCancel(cancelable, callback);
                    waitDialog.show();
                }

            } catch (Exception e) {
                // Any exception from dismissing, building or showing the spinner is logged and not
                // rethrown, so the handler callback does not propagate it.
                AppLog.logException(e);
            }
        }
    };

    /**
     * Calls dismissDialog first, which both cancels a pending showTask and closes a visible
     * spinner, so repeated calls restart the 500 ms wait instead of stacking tasks. If
     * dismissDialog runs before the delay ends, no spinner appears at all. Example: showDelayed at
     * 0 ms and dismissDialog at 300 ms shows nothing, while dismissDialog at 800 ms closes a
     * spinner that appeared at 500 ms.
     */
    public static void showDelayed(Context context, boolean _cancelable, MessageDialog.ResultCallback _callback) {
        try {
            dismissDialog();

            synchronized (lock) {
                // The three fields are written under the lock before posting, so showTask cannot
                // see a partial update.
                appContext = context;
                cancelable = _cancelable;
                callback = _callback;

                // The 500 ms delay keeps the spinner from flashing for work that ends sooner,
                // provided the caller calls dismissDialog when the work finishes.
                handler.postDelayed(showTask, 500);

            }

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Passes the message, value and both callbacks to a RiderMemoDialog and shows it.
     */
    public static void showConfirmDialog(Context context, String msg, int value, MessageDialog.ResultCallback ok, MessageDialog.ResultCallback cancel) {

        RiderMemoDialog ridermemodialog = new RiderMemoDialog(context, msg, value, ok, cancel);
        ridermemodialog.show();

    }

    /**
     * Lists the stored sounds as radio buttons and preselects the current one. A false selectType
     * compares against orderSoundId and a true one against allocOrderSoundId. The callback
     * receives a sound index both on every check change and again on OK.
     */
    public static void showSoundSelect(Context context, Boolean selectType, MessageDialog.ResultCallback callback) {
        try {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(context.getString(R.string.select_sound));
            dialog.setContentView(R.layout.dialog_sound);

            RadioGroup group = (RadioGroup) dialog.contents.findViewById(R.id.radiogroup);

            // The number of sounds stored in preferences. The layout must hold at least this many
            // radio buttons, at child indexes 0, 2, 4 and so on.
            final int cnt = AppState.preferences.getSoundCount();
            String selected = "";
            // Matching is done on the sound's name rather than its index, so the stored id is
            // first turned into a name here.
            if (selectType == false)
                selected = AppState.preferences.getSoundName(AppState.orderSettings.orderSoundId);
            else
                selected = AppState.preferences.getSoundName(AppState.orderSettings.allocOrderSoundId);

            for (int i = 0; i < cnt; i++) {
                String station = AppState.preferences.getSoundName(i);

                // Sound i sits at child i * 2 because odd children of the group are skipped.
                // Example: sound 3 is child 6.
                final RadioButton button = (RadioButton) group.getChildAt(i * 2);
                button.setText(station);
                // These buttons are checked before the change listener is attached, so the initial
                // selection does not fire the callback.
                if (station.equals(selected)) {
                    button.setTypeface(null, Typeface.BOLD);
                    button.setChecked(true);
                }
            }
            // Bolds and colours the checked button and resets the others. It also reports the
            // choice at once as child index / 2. Example: checking child 4 calls
            // callback.onResult(2) even though the dialog is still open.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        // Only even children are radio buttons, and odd ones are never cast.
                        if (i % 2 == 0) {
                            final RadioButton button = (RadioButton) group.getChildAt(i);
                            if (button.getId() == checkedId) {
                                button.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                                button.setTypeface(null, Typeface.BOLD);
                                if (callback != null)
                                    callback.onResult(i / 2);
                            } else {
                                button.setTextColor(ContextCompat.getColor(context, R.color.dlg_rider_memo_info));
                                button.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    }
                }
            });

            // Scans the first cnt buttons for the checked one. The result is 0 when none is
            // checked, so a dialog with no selection reports the first sound.
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIndex = 0;
                    for (int i = 0; i < cnt; i++) {
                        final RadioButton button = (RadioButton) group.getChildAt(i * 2);

                        if (button.isChecked()) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    if (callback != null)
                        callback.onResult(selectedIndex);

                    dialog.dismiss();
                }
            });

            // Only closes the dialog. Any earlier check change has already reached the callback,
            // so cancelling does not undo it.
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Allows cancelling without a cancel callback, matching the cancel button, which only
            // dismisses.
            dialog.setCancelAction(true, null);
            dialog.showCancelButton(true);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Offers up to three riders as radio buttons. A null list returns without showing anything,
     * and entries past index 2 are never shown. The result is the checked button's index 0 to 2.
     */
    public static void showRiderSelect(Context context, ArrayList<String> riderList, MessageDialog.ResultCallback callback) {

        if (riderList == null)
            return;

        try {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(context.getString(R.string.select_rider));
            dialog.setContentView(R.layout.dialog_radio);

            RadioGroup group = (RadioGroup) dialog.contents.findViewById(R.id.radiogroup);
            RadioButton btn1 = (RadioButton) dialog.contents.findViewById(R.id.radio1);
            RadioButton btn2 = (RadioButton) dialog.contents.findViewById(R.id.radio2);
            RadioButton btn3 = (RadioButton) dialog.contents.findViewById(R.id.radio3);

            // Divider rows placed above the second and third buttons. Each is made visible only
            // together with its button.
            LinearLayout div1 = (LinearLayout) dialog.contents.findViewById(R.id.radio2_line);
            LinearLayout div2 = (LinearLayout) dialog.contents.findViewById(R.id.radio3_line);

            PrefsHelper.getBooleanPref(context, "IsSelectUser", false);
            // The stored rider id used to preselect a button. It is compared with the list entries
            // by string equality.
            String value = PrefsHelper.getStringPref(context, "SelectUserId", "");

            // Only indexes 0, 1 and 2 match a branch, so a longer list leaves the rest unused. A
            // list of one entry leaves btn2, btn3 and both dividers at their layout visibility.
            for (int i = 0; i < riderList.size(); i++) {
                if (i == 2) {
                    btn3.setText(riderList.get(i));
                    btn3.setVisibility(View.VISIBLE);
                    div2.setVisibility(View.VISIBLE);
                    if (riderList.get(i).equals(value)) {
                        btn3.setTypeface(null, Typeface.BOLD);
                        btn3.setChecked(true);
                    }
                } else if (i == 1) {
                    btn2.setText(riderList.get(i));
                    btn2.setVisibility(View.VISIBLE);
                    div1.setVisibility(View.VISIBLE);
                    if (riderList.get(i).equals(value)) {
                        btn2.setTypeface(null, Typeface.BOLD);
                        btn2.setChecked(true);
                    }
                } else if (i == 0) {
                    btn1.setText(riderList.get(i));
                    btn1.setVisibility(View.VISIBLE);
                    // The first rider is also preselected when no rider id is stored, so an empty
                    // preference still starts with a checked button.
                    if (riderList.get(i).equals(value) || value == null || value.length() <= 0) {
                        btn1.setTypeface(null, Typeface.BOLD);
                        btn1.setChecked(true);
                    }
                }
            }
            // Only restyles the buttons. The rider choice is reported on OK, not on each check
            // change.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (i % 2 == 0) {
                            final RadioButton button = (RadioButton) group.getChildAt(i);
                            if (button.getId() == checkedId) {
                                button.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                                button.setTypeface(null, Typeface.BOLD);
                            } else {
                                button.setTextColor(ContextCompat.getColor(context, R.color.dlg_rider_memo_info));
                                button.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    }
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to 0 when no button is checked. The checks follow button order, so
                    // the first checked button wins.
                    int selectRider = 0;
                    if (btn1.isChecked()) {
                        selectRider = 0;
                    } else if (btn2.isChecked()) {
                        selectRider = 1;
                    } else if (btn3.isChecked()) {
                        selectRider = 2;
                    }
                    if (callback != null) {
                        callback.onResult(selectRider);
                    }
                    dialog.dismiss();
                }
            });

            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelAction(true, null);
            dialog.showCancelButton(true);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Passes the start value, range, zero-display flag and callback to a ViewRangeDialog and shows
     * it.
     */
    public static void showNumberPicker(Context context, int initialNum, int minNum, int maxNum, boolean displayZero, MessageDialog.ResultCallback callback) {
        ViewRangeDialog viewRangeDialog = new ViewRangeDialog(context, initialNum, minNum, maxNum, displayZero, callback);
        viewRangeDialog.show();
    }

    /**
     * Shows the stations in a 300 dp wide list, with the selected index handed to
     * StudioListAdapter. Tapping a row reports its position and closes the dialog. The only button
     * closes it without a callback.
     */
    public static void showItemList(Context context, String title, ArrayList<AppState.Station> dataList, int selected, MessageDialog.ResultCallback callback) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setWidthDp(300);

            final ListView listView = (ListView) dialog.contents.findViewById(R.id.listView);

            StudioListAdapter adapter = new StudioListAdapter(context, dataList, selected);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null)
                        callback.onResult(position);
                    dialog.dismiss();
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelAction(true, null);
            // The cancel button is hidden, so the OK button takes the cancel label and only
            // dismisses.
            dialog.setOkText(context.getString(R.string.cancel));
            dialog.showCancelButton(false);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * The lint check ShowToast is suppressed. The toast is still shown, centred with zero offsets,
     * for the short duration.
     */
    @SuppressLint("ShowToast")
    public static void showCenteredToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Passes the list of ParamMap entries and the callback to a VoiceFileListDialog and shows it.
     */
    public static void showItemPicker(Context context, ArrayList<ParamMap> recentList, MessageDialog.ResultCallback callback) {
        VoiceFileListDialog voicefilelistdialog = new VoiceFileListDialog(context, recentList, callback);
        voicefilelistdialog.show();
    }

    /**
     * Passes the text and both callbacks to a WaitTimeDialogHelper and shows it.
     */
    public static void showPopupChoice(Context context, String text, MessageDialog.ResultCallback callbackOK, MessageDialog.ResultCallback callbackCancel) {
        WaitTimeDialogHelper waittimedialoghelper = new WaitTimeDialogHelper(context, text, callbackOK, callbackCancel);
        waittimedialoghelper.show();
    }

    /**
     * Closes the wait spinner started by showDelayed. It removes the pending task first, so a show
     * that is still queued cannot bring the spinner back after this returns. When nothing is
     * pending or shown, it only clears the field.
     */
    public static void dismissDialog() {
        try {
            synchronized (lock) {
                handler.removeCallbacks(showTask);

                if (waitDialog != null)
                    waitDialog.dismiss();

                // Cleared even if dismiss threw nothing, so the next showTask starts from a null
                // reference.
                waitDialog = null;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Agreement prompt with an icon and a checkbox. OK calls callbackAgree and closes only when
     * the box is checked. Otherwise it shows a toast and the dialog stays open. Cancel closes the
     * dialog and calls callbackCancel.
     */
    public static void showAgreeDialog(Context context, String msg, MessageDialog.ResultCallback callbackAgree, MessageDialog.ResultCallback callbackCancel) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(msg);
            dialog.setIcon(true, ResourcesCompat.getDrawable(context.getResources(), R.drawable.popup_agreement_ico, null));
            dialog.setContentView(R.layout.dialog_agree);

            LinearLayout ll_agree = (LinearLayout) dialog.contents.findViewById(R.id.ll_agree);
            CheckBox cb_agree = (CheckBox) dialog.contents.findViewById(R.id.cb_agree);
            final TextView tv_agree = (TextView) dialog.contents.findViewById(R.id.tv_agree);

            // Starts unchecked on every call, so agreement must be given again each time the
            // dialog opens.
            cb_agree.setChecked(false);
            // The CheckBox has already toggled itself when this runs, so the listener only updates
            // the label colour to match.
            cb_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_agree.isChecked()) {
                        tv_agree.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                    } else {
                        tv_agree.setTextColor(ContextCompat.getColor(context, R.color.dlg_not_agree_textcolor));
                    }
                }
            });

            // A tap on the surrounding row flips the checkbox by hand and updates the colour. This
            // keeps the label colour in step whichever part is tapped.
            ll_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cb_agree.isChecked()) {
                        cb_agree.setChecked(false);
                        tv_agree.setTextColor(ContextCompat.getColor(context, R.color.dlg_not_agree_textcolor));
                    } else {
                        cb_agree.setChecked(true);
                        tv_agree.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                    }
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackAgree != null) {

                        // The checkbox state is read at the moment OK is pressed, not when it was
                        // last changed.
                        boolean bAgree = cb_agree.isChecked();
                        if (bAgree) {
                            callbackAgree.onResult();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, context.getString(R.string.agree_option_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            // Dismisses before calling callbackCancel, the reverse of the OK path, which calls
            // callbackAgree before dismissing.
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callbackCancel != null) {
                        callbackCancel.onResult();
                    }
                }
            });

            // callbackCancel is also handed to setCancelAction, alongside the explicit cancel
            // button.
            dialog.setCancelAction(true, callbackCancel);
            dialog.showCancelButton(true);
            // The OK button takes the start label from the resources.
            dialog.setOkText(context.getString(R.string.start));
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Month calendar in a 330 dp wide dialog. Each call resets the shared calendar to the current
     * month and builds a fresh adapter. OK passes the adapter's selected date string to the
     * callback when it is non-empty, then closes the dialog.
     */
    public static void showCalendarDialog(Context context, MessageDialog.ResultCallback callback) {
        try {

            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle("날짜 선택");
            dialog.setContentView(R.layout.activity_calendar);
            dialog.setWidthDp(330);

            // Must run before the header and adapter are set up, since both read this instance.
            calendar = Calendar.getInstance();
            Button btnPrevMonth = (Button) dialog.contents.findViewById(R.id.btnPrevMonth);
            calendarText = (TextView) dialog.contents.findViewById(R.id.textCalendar);
            calendarText.setText(dateFormat.format(calendar.getTime()));
            Button btnNextMonth = (Button) dialog.contents.findViewById(R.id.btnNextMonth);
            GridView gridView = (GridView) dialog.contents.findViewById(R.id.gridCalendar);

            // The adapter is built with AppState.appContext rather than the dialog's context, and
            // it receives the same Calendar object that the buttons move.
            calendarAdapter = new CalendarAdapter(AppState.appContext, calendar);
            gridView.setAdapter(calendarAdapter);

            btnPrevMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar.add carries across years. Example: one month back from January
                    // gives December of the previous year, and the header shows that year.
                    calendar.add(Calendar.MONTH, -1);
                    calendarText.setText(dateFormat.format(calendar.getTime()));
                    // The adapter receives the updated month after the header, so the grid and
                    // header show the same month.
                    calendarAdapter.setMonth(calendar);
                }
            });

            btnNextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving forward from December gives January of the next year in the same way.
                    calendar.add(Calendar.MONTH, 1);
                    calendarText.setText(dateFormat.format(calendar.getTime()));
                    calendarAdapter.setMonth(calendar);
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback the adapter is not read and the dialog is not dismissed
                    // here.
                    if (callback != null) {
                        String selectedDate = calendarAdapter.getSelectedDate();
                        // A null or empty selection sends no result, but the dialog still closes
                        // on the next line.
                        if (selectedDate != null && selectedDate.length() > 0) {
                            callback.onResult(selectedDate);
                        }
                        dialog.dismiss();
                    }
                }
            });

            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.showCancelButton(true);
            dialog.setOkText(context.getString(R.string.Choice));
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Shows a 280 dp wide list built by IconListAdapter from the labels, a passenger list and a
     * selected index. Tapping a row reports its position and closes the dialog. The single button,
     * labelled close, only dismisses.
     */
    public static void showFeedbackList(Context context, String title, String[] dataList, ArrayList<Integer> passengerList, int selected, MessageDialog.ResultCallback callback) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_feedback);
            dialog.setWidthDp(280);

            final ListView listView = (ListView) dialog.contents.findViewById(R.id.listView);

            IconListAdapter adapter = new IconListAdapter(context, R.layout.list_item, dataList, passengerList, selected);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null)
                        callback.onResult(position);
                    dialog.dismiss();
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelAction(true, null);
            dialog.setOkText(context.getString(R.string.close));
            dialog.showCancelButton(false);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Passes the title, id and both callbacks to a FeedbackDialog and shows it.
     */
    public static void showOptionDialog(Context context, String title, int id, MessageDialog.ResultCallback ok, MessageDialog.ResultCallback cancel) {

        FeedbackDialog optiondialog = new FeedbackDialog(context, title, id, ok, cancel);
        optiondialog.show();
    }

    /**
     * Passes the id and callback to a LocationSendDialog and shows it.
     */
    public static void showChoiceDialog(Context context, int id, MessageDialog.ResultCallback callback) {

        LocationSendDialog feedbackdialog = new LocationSendDialog(context, id, callback);
        feedbackdialog.show();

    }

    /**
     * Same flow as showFeedbackList, but in the dialog_list layout at 230 dp and with no selected
     * index given to IconListAdapter.
     */
    public static void showStringList(Context context, String title, String[] dataList, ArrayList<Integer> passengerList, MessageDialog.ResultCallback callback) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setWidthDp(230);

            final ListView listView = (ListView) dialog.contents.findViewById(R.id.listView);

            IconListAdapter adapter = new IconListAdapter(context, R.layout.list_item, dataList, passengerList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null)
                        callback.onResult(position);
                    dialog.dismiss();
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelAction(true, null);
            dialog.setOkText(context.getString(R.string.close));
            dialog.showCancelButton(false);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Plain-text message dialog. OK dismisses and then calls callbackOK. A cancel button is shown
     * and wired only when display_cancel is true. _cancelable and callbackCancel go to
     * setCancelAction.
     */
    public static void showSimpleDialog(Context context, String title, String msg, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback callbackOK, final MessageDialog.ResultCallback callbackCancel) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setCancelAction(_cancelable, callbackCancel);
        dialog.showCancelButton(display_cancel);
        dialog.showPlainMessage(msg);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbackOK != null) {
                    callbackOK.onResult();
                }
            }
        });
        // When the cancel button is hidden, no listener is attached to it.
        if (display_cancel) {
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callbackCancel != null) {
                        callbackCancel.onResult();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Like showSimpleDialog, but the ok and cancel button texts can be changed.
     */
    public static void showDialogWithButtons(Context context, String title, String msg, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback okCallback, final MessageDialog.ResultCallback cancelCallback, String okText, String cancelText) {
        // Same flow as showSimpleDialog, with optional button labels applied before show.
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setCancelAction(_cancelable, cancelCallback);
        dialog.showCancelButton(display_cancel);
        dialog.showPlainMessage(msg);

        // A null okText keeps the dialog's default OK label.
        if (okText != null)
            dialog.setOkText(okText);
        // cancelText is applied only when the cancel button is displayed, and a null value keeps
        // the default label.
        if (display_cancel)
            if (cancelText != null)
                dialog.setCancelText(cancelText);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.onResult();
                }
            }
        });
        if (display_cancel) {
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.onResult();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Same flow as showSimpleDialog, but the message is shown through showWebMessage instead of
     * showPlainMessage.
     */
    public static void showDialogWithMessage(Context context, String title, String msg, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback callbackOK, final MessageDialog.ResultCallback callbackCancel) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setCancelAction(_cancelable, callbackCancel);
        dialog.showCancelButton(display_cancel);
        dialog.showWebMessage(msg);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbackOK != null) {
                    callbackOK.onResult();
                }
            }
        });
        if (display_cancel) {
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callbackCancel != null) {
                        callbackCancel.onResult();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Same flow as showSimpleDialog, but the message is handed to showMessage together with the
     * layout flag, alignment and size values.
     */
    public static void showDialogWithLayout(Context context, String title, String msg, boolean bLayout, int _align, int _size, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback callbackOK, final MessageDialog.ResultCallback callbackCancel) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setCancelAction(_cancelable, callbackCancel);
        dialog.showCancelButton(display_cancel);
        dialog.showMessage(context, msg, bLayout, _align, _size);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbackOK != null) {
                    callbackOK.onResult();
                }
            }
        });
        if (display_cancel) {
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callbackCancel != null) {
                        callbackCancel.onResult();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Three fixed route options. The stored ShowNaviRoute value picks the initial one: 0 gives the
     * first, 1 the second and any other value the third. On OK the chosen index 0 to 2 is saved
     * back to ShowNaviRoute and sent to the callback.
     */
    public static void showNaviRouteDialog(final Context context, String title, MessageDialog.ResultCallback callback) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_radio);

            RadioGroup group = (RadioGroup) dialog.contents.findViewById(R.id.radiogroup);
            RadioButton btn1 = (RadioButton) dialog.contents.findViewById(R.id.radio1);
            RadioButton btn2 = (RadioButton) dialog.contents.findViewById(R.id.radio2);
            RadioButton btn3 = (RadioButton) dialog.contents.findViewById(R.id.radio3);
            LinearLayout div1 = (LinearLayout) dialog.contents.findViewById(R.id.radio2_line);
            LinearLayout div2 = (LinearLayout) dialog.contents.findViewById(R.id.radio3_line);

            // Labels are read from AppState.appContext, while colours use the context passed in.
            btn1.setText(AppState.appContext.getString(R.string.navi_dlg_radio_1));
            btn2.setText(AppState.appContext.getString(R.string.navi_dlg_radio_2));
            btn3.setText(AppState.appContext.getString(R.string.navi_dlg_radio_3));

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            div1.setVisibility(View.VISIBLE);
            div2.setVisibility(View.VISIBLE);

            int naviRoute = PrefsHelper.getIntPref(context, "ShowNaviRoute", 0);
            // The initial button is styled by hand because the change listener is attached
            // afterwards and does not fire for this check. Example: a stored 5 falls to the else
            // branch and checks btn3.
            if (naviRoute == 0) {
                btn1.setChecked(true);
                btn1.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                btn1.setTypeface(null, Typeface.BOLD);
            } else if (naviRoute == 1) {
                btn2.setChecked(true);
                btn2.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                btn2.setTypeface(null, Typeface.BOLD);
            } else {
                btn3.setChecked(true);
                btn3.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                btn3.setTypeface(null, Typeface.BOLD);
            }
            // Keeps the bold and colour styling on the checked button while the dialog is open.
            // The choice is saved only on OK.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (i % 2 == 0) {
                            final RadioButton button = (RadioButton) group.getChildAt(i);
                            if (button.getId() == checkedId) {
                                button.setTextColor(ContextCompat.getColor(context, R.color.order_start_dest_textcolor));
                                button.setTypeface(null, Typeface.BOLD);
                            } else {
                                button.setTextColor(ContextCompat.getColor(context, R.color.dlg_rider_memo_info));
                                button.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    }
                }
            });

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to 0 when no button is checked.
                    int selected = 0;
                    if (btn1.isChecked()) {
                        selected = 0;
                    } else if (btn2.isChecked()) {
                        selected = 1;
                    } else if (btn3.isChecked()) {
                        selected = 2;
                    }

                    if (callback != null) {
                        // The preference is written only when a callback was given, so a null
                        // callback leaves the stored route unchanged.
                        PrefsHelper.putIntPref(AppState.appContext, "ShowNaviRoute", selected);
                        callback.onResult(selected);
                    }

                    dialog.dismiss();
                }
            });

            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelAction(true, null);
            dialog.showCancelButton(true);
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Resolves both string resources with the given context and returns the dialog built by
     * showDialog.
     */
    public static Dialog showDialogById(Context context, int titleId, int msgId, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback callbackOK, final MessageDialog.ResultCallback callbackCancel) {

        return showDialog(context, context.getString(titleId), context.getString(msgId), _cancelable, display_cancel, callbackOK, callbackCancel);
    }

    /**
     * Same flow as showSimpleDialog, but returns the shown dialog so the caller can keep it and
     * dismiss it later.
     */
    public static Dialog showDialog(Context context, String title, String msg, boolean _cancelable, boolean display_cancel, final MessageDialog.ResultCallback callbackOK, final MessageDialog.ResultCallback callbackCancel) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setCancelAction(_cancelable, callbackCancel);
        dialog.showCancelButton(display_cancel);
        dialog.showPlainMessage(msg);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbackOK != null) {
                    callbackOK.onResult();
                }
            }
        });
        if (display_cancel) {
            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callbackCancel != null) {
                        callbackCancel.onResult();
                    }
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * Shows start and destination with OK and cancel buttons. The route row heights and divider
     * margins are scaled to the system font scale so the text fits. OK calls onFinish before
     * dismissing. Cancel dismisses before calling onCancel.
     */
    public static void showPersonalOrderDialog(Context context, String title, String start, String dest, MessageDialog.ResultCallback onFinish, MessageDialog.ResultCallback onCancel) {
        try {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_personal_order);
            TextView tvOrderTitle = (TextView) dialog.contents.findViewById(R.id.tvOrderTitle);
            // The cast requires these views to be AutoResizeTextView in the layout. Otherwise a
            // ClassCastException is caught below, logged, and no dialog is shown.
            TextView tvStart = (AutoResizeTextView) dialog.contents.findViewById(R.id.tvPersonalOrderStart);
            TextView tvDest = (AutoResizeTextView) dialog.contents.findViewById(R.id.tvPersonalOrderDest);
            LinearLayout ll_course_start = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_start);
            LinearLayout ll_course_dest = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_dest);
            LinearLayout ll_course_divider = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_divider);

            tvOrderTitle.setText("배차 하시겠습니까?");
            tvStart.setText(start);
            tvDest.setText(dest);

            // The font scale is read from AppState.appContext, not from the context passed in.
            float fontCurSize = AppState.appContext.getResources().getConfiguration().fontScale;

            float fontSize = 0;
            float dividerTop = 5F;
            float dividerBottom = 8F;
            // Row height by font scale: below 1 gives 21 dp, below 1.2 gives 25 dp, below 1.4
            // gives 29 dp, and otherwise 33 dp. The divider top margin is 8 dp in the first three
            // cases and stays 5 dp in the last, while the bottom margin drops from 8 dp to 5 dp
            // only in the last. Example: a scale of 1.15 gives 25 dp rows with margins of 8 dp and
            // 8 dp.
            if (fontCurSize < 1) {
                //small
                fontSize = 21;
                dividerTop = 8;
            } else if (fontCurSize < 1.2) {
                //standard
                fontSize = 25;
                dividerTop = 8;
            } else if (fontCurSize < 1.4) {
                //large
                fontSize = 29;
                dividerTop = 8;
            } else {
                //huge
                fontSize = 33;
                dividerBottom = 5;
            }
            //경로 레이아웃 사이즈 변경
            LinearLayout.LayoutParams st = (LinearLayout.LayoutParams) ll_course_start.getLayoutParams();
            // Converts dp to pixels using the display density, and the int cast truncates.
            // Example: 25 dp at density 2.75 is 68.75, stored as 68 px.
            st.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_start.setLayoutParams(st);

            LinearLayout.LayoutParams de = (LinearLayout.LayoutParams) ll_course_dest.getLayoutParams();
            de.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_dest.setLayoutParams(de);

            LinearLayout.LayoutParams div = (LinearLayout.LayoutParams) ll_course_divider.getLayoutParams();
            // Both margins are converted the same way, so the divider spacing follows the same
            // density as the rows.
            div.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerTop, AppState.appContext.getResources().getDisplayMetrics());
            div.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerBottom, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_divider.setLayoutParams(div);

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFinish != null) {
                        onFinish.onResult();
                    }
                    dialog.dismiss();
                }
            });

            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onCancel != null) {
                        onCancel.onResult();
                    }
                }
            });

            // onCancel is also passed to setCancelAction, alongside the explicit cancel button.
            dialog.setCancelAction(true, onCancel);
            dialog.showCancelButton(true);
            dialog.setCancelText(context.getString(R.string.cancel));
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Uses the same layout and font-scale sizing as showPersonalOrderDialog, but leaves the order
     * title text as the layout sets it. It shows only the OK button, which calls onFinish and
     * closes, and passes false to setCancelAction, so onCancel is never used.
     */
    public static void showPersonalOrderInfo(Context context, String title, String start, String dest, MessageDialog.ResultCallback onFinish, MessageDialog.ResultCallback onCancel) {

        try {

            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setContentView(R.layout.dialog_personal_order);
            TextView tvStart = (AutoResizeTextView) dialog.contents.findViewById(R.id.tvPersonalOrderStart);
            TextView tvDest = (AutoResizeTextView) dialog.contents.findViewById(R.id.tvPersonalOrderDest);
            LinearLayout ll_course_start = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_start);
            LinearLayout ll_course_dest = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_dest);
            LinearLayout ll_course_divider = (LinearLayout) dialog.contents.findViewById(R.id.ll_course_divider);


            tvStart.setText(start);
            tvDest.setText(dest);

            float fontCurSize = AppState.appContext.getResources().getConfiguration().fontScale;

            float fontSize = 0;
            float dividerTop = 5F;
            float dividerBottom = 8F;
            // Same font-scale thresholds and sizes as showPersonalOrderDialog, so the two dialogs
            // lay out the route rows identically.
            if (fontCurSize < 1) {
                //small
                fontSize = 21;
                dividerTop = 8;
            } else if (fontCurSize < 1.2) {
                //standard
                fontSize = 25;
                dividerTop = 8;
            } else if (fontCurSize < 1.4) {
                //large
                fontSize = 29;
                dividerTop = 8;
            } else {
                //huge
                fontSize = 33;
                dividerBottom = 5;
            }
            //경로 레이아웃 사이즈 변경
            LinearLayout.LayoutParams st = (LinearLayout.LayoutParams) ll_course_start.getLayoutParams();
            st.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_start.setLayoutParams(st);

            LinearLayout.LayoutParams de = (LinearLayout.LayoutParams) ll_course_dest.getLayoutParams();
            de.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_dest.setLayoutParams(de);

            LinearLayout.LayoutParams div = (LinearLayout.LayoutParams) ll_course_divider.getLayoutParams();
            div.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerTop, AppState.appContext.getResources().getDisplayMetrics());
            div.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerBottom, AppState.appContext.getResources().getDisplayMetrics());
            ll_course_divider.setLayoutParams(div);

            // The OK button is the only way this method provides to close the dialog, since
            // cancelling is turned off and the cancel button is hidden.
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFinish != null) {
                        onFinish.onResult();
                    }
                    dialog.dismiss();
                }
            });

            // false with no callback, so this dialog cannot be cancelled through setCancelAction.
            dialog.setCancelAction(false, null);
            dialog.showCancelButton(false);

            dialog.setCancelText(context.getString(R.string.short_time_close));
            dialog.show();

        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
