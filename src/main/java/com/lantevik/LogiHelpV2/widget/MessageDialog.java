/*
 * A custom Dialog built on a shared frame with title, icon, content area and button row. The
 * title, content area and buttons stay hidden until a caller fills them. The setContentView
 * overrides put layouts into the content area rather than replacing the window view, so the frame
 * is kept. Helper methods fill that area with text, HTML or web content. Callers attach their own
 * click listeners to the exposed buttons. Width is set in dp through the window attributes.
 * ResultCallback is the varargs callback used by the dialogs in this package.
 */
package com.lantevik.LogiHelpV2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import com.lantevik.LogiHelpV2.R;

public class MessageDialog extends Dialog {
    public Context context = null;
    private ImageView icon = null;
    private Button okButton = null;
    private Button optButton = null;
    private Button cancelButton = null;
    public TextView title = null;
    /**
     * Public so wrapping dialogs can find their own views; it holds something only after a
     * setContentView call.
     */
    public ViewGroup contents = null;
    public ViewGroup buttons = null;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog, null);

        LinearLayout topContents = (LinearLayout) dialogView.findViewById(R.id.llTop);

        icon = (ImageView) dialogView.findViewById(R.id.ivTitle);
        title = (TextView) dialogView.findViewById(R.id.textTitle);
        contents = (ViewGroup) dialogView.findViewById(R.id.lyContents);
        buttons = (ViewGroup) dialogView.findViewById(R.id.lyButtons);
        okButton = (Button) dialogView.findViewById(R.id.btnOk);
        optButton = (Button) dialogView.findViewById(R.id.btnOpt);
        cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        // hide elements
        title.setVisibility(View.GONE);
        contents.setVisibility(View.GONE);
        buttons.setVisibility(View.GONE);

        // Uses the superclass version because the override below would try to add the frame into
        // its own content area.
        super.setContentView(dialogView);
        // Default width; callers may change it afterwards, as FeedbackDialog does with 280 dp.
        this.setWidthDp(270);
    }


    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getOptButton() {
        return optButton;
    }

    /**
     * Without cancelable no listener is registered here. The callback is called with no arguments
     * after the dialog is dismissed.
     */
    public void setCancelAction(boolean cancelable, final MessageDialog.ResultCallback callback) {
        setCancelable(cancelable);
        if (cancelable) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    if (callback != null) callback.onResult();
                }
            });
        }
    }

    /**
     * Replaces any current content. textSize is in sp; textColor is a color resource ID, with -1
     * keeping the layout's color. LinkMovementMethod makes links in the text tappable.
     */
    public void showMessage(Context context, String message, boolean isHtml, int textSize, int textColor) {
        setContentView(R.layout.dialog_message);
        TextView messageView = (TextView) contents.findViewById(R.id.textMessage);

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if (textColor != -1) {
            messageView.setTextColor(ContextCompat.getColor(context, textColor));
        }

        if (isHtml) {
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(message);
        }
    }

    /**
     * Sets text only, with no size, color or link handling.
     */
    public void showPlainMessage(CharSequence message) {
        setContentView(R.layout.dialog_message);
        TextView mTextView = (TextView) contents.findViewById(R.id.textMessage);
        mTextView.setText(message);
    }

    /**
     * Any exception, such as a null webData reaching startsWith, is logged and swallowed. The
     * dialog still shows whatever content was set before the failure.
     */
    public void showWebMessage(String webData) {
        try {
            setContentView(R.layout.dialog_message_web);
            WebView mWebView = (WebView) contents.findViewById(R.id.webViewMessage);
            mWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.dlg_contents_bg));
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("UTF-8");

            // Hardware layer from KitKat on, software layer on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            mWebView.setWebChromeClient(new MessageWebChromeClient());
            mWebView.setWebViewClient(new MessageWebViewClient());

            String logMessage = "setMessageHTML  messageHTML=" + webData;

            // a value starting with "http" is loaded as a URL, anything else as inline HTML
            if (webData.startsWith("http")) {
                mWebView.loadUrl(webData);
            } else {
                // Given as is, so '#' and '%' stay text, and read as UTF-8.
                mWebView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public class MessageWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Alerts and confirms are confirmed at once without showing UI; returning true tells the
         * WebView the call was handled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }
    }

    public class MessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * With visible true and a null icon, the current drawable is kept and only shown.
     */
    public void setIcon(boolean visible, Drawable icon) {
        if (visible) {
            if (icon != null) this.icon.setImageDrawable(icon);
            this.icon.setVisibility(View.VISIBLE);
        } else {
            this.icon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the whole button row as well. With Cancel visible, OK uses the half-width background;
     * alone, it uses the full one. showOptButton does not make the row visible.
     */
    public void showCancelButton(boolean cancel) {
        LinearLayout buttonCancel = (LinearLayout) buttons.findViewById(R.id.lyButtonCancel);

        if (!cancel) {
            buttonCancel.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.dialog_ok_btn);
        } else {
            buttonCancel.setVisibility(View.VISIBLE);
            okButton.setBackgroundResource(R.drawable.dialog_half_ok_btn);
        }

        buttons.setVisibility(View.VISIBLE);
    }

    public void showOptButton(boolean visible) {
        LinearLayout buttonOpt = (LinearLayout) buttons.findViewById(R.id.lyButtonOpt);

        if (visible) {
            buttonOpt.setVisibility(View.VISIBLE);
        } else {
            buttonOpt.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current attributes so that only the width changes. Example: 270 dp at density 2.0
     * gives 540 px.
     */
    public void setWidthDp(float width) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(getWindow().getAttributes());

        wmlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources()
                .getDisplayMetrics());

        getWindow().setAttributes(wmlp);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, then added to contents with default layout params.
        View view = LayoutInflater.from(this.context).inflate(layoutResID, null);

        // Clearing first keeps exactly one content view, so calling a show helper again replaces
        // the earlier content.
        contents.removeAllViews();
        contents.addView(view);
        contents.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view) {
        contents.removeAllViews();
        contents.addView(view);
        contents.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contents.removeAllViews();
        contents.addView(view, params);
        contents.setVisibility(View.VISIBLE);
    }

    /**
     * Arguments vary by caller: the memo String, an Integer send type, or none.
     */
    public interface ResultCallback {
        public void onResult(Object... objects);
    }
}
