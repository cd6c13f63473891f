/*
 * Turns NFC tag intents into card-number events. init builds a PendingIntent that points back to
 * the given activity's class. enableForegroundDispatch and disableForegroundDispatch attach that
 * PendingIntent to whichever activity is in front. handleIntent reads the tag ID on a worker
 * thread. init must run before enableForegroundDispatch, because dispatch passes the pendingIntent
 * that init creates. A read keeps the first eight characters of AppUtils.toHex of the ID and drops
 * a repeat of the same card within one second. Otherwise it hands the number to HelpManager under
 * code 901; a missing ID, a repeat or an error sends an audible notice instead.
 */
package com.lantevik.LogiHelpV2.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import app.codec.AppLog;

import com.lantevik.LogiHelpV2.R;

public class NfcHelper {

    private Context         context;
    private NfcAdapter      nfcAdapter = null;
    private Activity        activity = null;
    private PendingIntent   pendingIntent = null;
    /**
     * The last accepted card and the time it was accepted. Only the worker threads in handleIntent
     * read or write them, under lock.
     */
    private String          lastCardNumber = "";
    private long            lastReadTime = 0L;
    private boolean         registered = false;
    /**
     * Makes overlapping reads run one after another, so the duplicate check and the update of
     * lastCardNumber and lastReadTime act as one step.
     */
    private Object          lock = new Object();

    public NfcHelper(Context context) {
        try {
            this.context = context;
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    @SuppressLint("NewApi")
    public void init(Activity activity) {
        try
        {
            // Returns at once after a completed init, so repeat calls neither rebuild the
            // PendingIntent nor handle the launch intent again. registered is set only when no
            // exception was thrown.
            if ( registered ) return;

            // Retries the lookup in case the constructor got null or threw. A device without NFC
            // still leaves it null, and the other methods check for that.
            if ( nfcAdapter == null ) nfcAdapter = NfcAdapter.getDefaultAdapter(context);

            // SINGLE_TOP delivers tag intents to the running activity instead of starting a new
            // instance. The intent stays mutable so the NFC service can add the tag to it.
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

            final IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            final IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

            try {
                ndef.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                AppLog.logException(e);
            }

            // Processes the intent that started the activity, so a tag that launched the app is
            // read as well.
            handleIntent(activity.getIntent());

            registered = true;
        }
        catch(Exception e) {
            AppLog.logException(e);
        }
    }

    public boolean isNfcAvailable() {
        return nfcAdapter != null;
    }

    public synchronized void disableForegroundDispatch() {
        if ( activity == null ) return;
        try {
            if ( nfcAdapter != null ) nfcAdapter.disableForegroundDispatch(activity);
            activity = null;
        }
        catch(Exception e) {
            AppLog.logException(e);
        }
    }

    public synchronized void enableForegroundDispatch(Activity activity) {
        if ( activity == null ) return;
        // Moves dispatch to the new activity by first turning it off for the old one, which clears
        // this.activity so the check below passes. If that call throws, this.activity stays set
        // and the new activity is not registered.
        if ( this.activity != null ) disableForegroundDispatch();
        if ( this.activity == null ) {
            try {
                if ( nfcAdapter != null ) nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
                // Stored even when there is no adapter, so a later disableForegroundDispatch still
                // clears it.
                this.activity = activity;
            }
            catch(Exception e) {
                AppLog.logException(e);
            }
        }
    }

    public boolean isNfcEnabled() {
        if ( nfcAdapter != null ) {
            return nfcAdapter.isEnabled();
        }
        return false;
    }

    public void handleIntent(final Intent intent) {
        final String action = intent.getAction();
        // Only TECH_DISCOVERED and TAG_DISCOVERED intents are read; any other action,
        // NDEF_DISCOVERED included, does nothing.
        if ( NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ) {

            // Runs off the calling thread at maximum priority. The lock below queues reads that
            // arrive close together.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    synchronized (lock) {
                        String cardNumber;
                        byte[] cardId;
                        String noticeText = "카드를 다시 대주세요.";

                        try {
                            cardId	= intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                            if ( cardId != null ) {

                                // For example, a toHex result of "04A1B2C3D4" keeps "04A1B2C3". A
                                // result shorter than eight characters makes substring throw; the
                                // catch then leads to the retry notice.
                                cardNumber = AppUtils.toHex(cardId, cardId.length).substring(0,8);
                                // 같은 카드를 1초 안에 다시 읽으면 무시한다.
                                if ( cardNumber.equals(lastCardNumber) && Math.abs(System.currentTimeMillis() - lastReadTime) < 1000 ) {
                                    // A repeat is not forwarded and gets its own notice.
                                    // lastReadTime is not refreshed, so the one-second window
                                    // still counts from the accepted read.
                                    noticeText = "카드를 한번만 대주세요";
                                }
                                else {
                                    Bundle params = new Bundle();
                                    params.putString("cardNumber", cardNumber);

                                    HelpManager.getInstance().notifyHandlers(901, params);

                                    // The duplicate state is updated only after the event is sent,
                                    // while the lock is still held.
                                    lastCardNumber = cardNumber;
                                    lastReadTime = System.currentTimeMillis();
                                    // Returning here skips the notice below. The notice therefore
                                    // plays only for a missing ID, a repeat or an exception.
                                    return;
                                }
                            }
                        } catch(Exception e) {
                            AppLog.logException(e);
                        }
                        HelpManager.getInstance().sendNotice(noticeText, R.raw.shuttle_error, 100, null);
                    }
                }
            });

            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }
}
