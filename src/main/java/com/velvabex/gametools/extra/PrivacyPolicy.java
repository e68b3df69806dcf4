/*
 * Shows a blocking consent dialog for the user agreement and the privacy policy, unless a stored
 * flag records earlier consent, and reports the choice through a callback. The two document URLs
 * are static and can be replaced through the setters. The clickable spans read the URLs when
 * tapped, so a change also reaches a dialog that is already open. Agreeing persists the flag under
 * PRIVACY_POLICY, so later calls answer true at once without any UI. Refusing stores nothing, so
 * the dialog appears again on the next call.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Utils;

public class PrivacyPolicy {
  private static String privacy_policy_url = "https://static.example/EXTRAFILE/privacy.html";
  private static String user_agreement_url = "https://static.example/EXTRAFILE/yhxy.html";

  public static void setPrivacyPolicyUrl(String url) {
    privacy_policy_url = url;
  }

  public static void setUserAgreementUrl(String url) {
    user_agreement_url = url;
  }

  public interface Callback {
    void onResult(boolean agree);
  }

  public void show(final Activity activity, final Callback callback) {
    // The stored-flag check and the early answer also run inside this runnable, so the callback is
    // always invoked on the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (GTStorage.getStorage("PRIVACY_POLICY", false)) {
          callback.onResult(true);
          return;
        }
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Neither the back key nor a tap outside can close the dialog, so the callback fires only
        // after one of the two buttons is pressed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView disagreeView = dialog.findViewById(R.id.disagree);
        TextView agreeView = dialog.findViewById(R.id.agree);
        SpannableString text = new SpannableString("    我们非常重视您的个人信息和隐私保护为了更好地保护您的个人权益，在您使用我们的产品前，请务必审慎阅读《用户协议》、《隐私政策》内的所有条款，如您对以上协议有任何疑问，可与我们客户服务部门联系，我们会给予您必要的帮助。");
        // The span ranges are fixed character offsets into the string above. Any change to its
        // wording shifts the titles and needs these numbers changed to match.
        text.setSpan(
          new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              Utils.openBrowser(activity, user_agreement_url);
            }
          },
          53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new BackgroundColorSpan(Color.WHITE), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(
          new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              Utils.openBrowser(activity, privacy_policy_url);
            }
          },
          60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new BackgroundColorSpan(Color.WHITE), 60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The alignment span covers the whole text, from 0 to its length.
        text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv_content = dialog.findViewById(R.id.content);
        tv_content.setText(text);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod makes the clickable spans react to taps. The transparent highlight
        // color stops a tapped link from being painted over.
        tv_content.setHighlightColor(Color.TRANSPARENT);
        agreeView.setOnClickListener(view -> {
          dialog.dismiss();
          // The flag is written before the callback runs, so a show call made from inside the
          // callback already sees the consent.
          GTStorage.setStorage("PRIVACY_POLICY", true);
          callback.onResult(true);
        });
        disagreeView.setOnClickListener(view -> {
          dialog.dismiss();
          callback.onResult(false);
        });
      }
    });
  }
}
