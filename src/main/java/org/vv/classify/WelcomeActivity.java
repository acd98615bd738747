/*
 * Runs the launch screen: half a second after creation it reads a per-version flag from the
 * settings preferences and either shows a terms dialog followed by a permissions notice, or goes
 * straight to the ad step. The ad step either opens MainActivity after one second, while a fixed
 * 48-hour window lasts, or shows a splash ad in the container with this activity as its listener.
 * The ad callbacks and the onPause/onResume pair share canJump, so the jump after the ad happens
 * only while the activity is in the foreground. The terms dialog turns two labels into links that
 * open bottom sheets with the agreement or privacy text.
 */
package org.vv.classify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.vv.business.ContentUtils;
import org.vv.classify.databinding.DialogFirstShowProtocolBinding;
import org.vv.classify.databinding.DialogSecurityPrivacyProtocolBinding;

public class WelcomeActivity extends AppCompatActivity implements SplashADListener {
    private static final String TAG = "WelcomeActivity";
    /**
     * Also the preferences key of the shown flag, so a new value here makes both dialogs appear
     * again on the next launch.
     */
    public static final String version = "1.0";
    /**
     * Preferences file read in onCreate and written by both dialogs' agree buttons.
     */
    public static final String SETTINGS_CONFIG_NAME = "settings";

    /**
     * Target view for the splash ad; found in onCreate before requestAD can run.
     */
    ViewGroup container;
    /**
     * onPause clears it and onResume sets it; a next() call made while it is false only sets it,
     * leaving the jump to the following onResume.
     */
    public boolean canJump = false;
    private SplashAD splashAD;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome);
        container = this.findViewById(R.id.v_welcome);

        // The flag reads as false when the key was never written, which sends the user through the
        // dialogs.
        new Handler().postDelayed(() -> {
            SharedPreferences settings = getSharedPreferences(SETTINGS_CONFIG_NAME, Context.MODE_PRIVATE);
            boolean hasShow = settings.getBoolean(version, false);
            if (!hasShow) {
                showSecurityPrivacyProtocolDialog();
            } else {
                requestAD();
            }
        }, 500);
    }

    /**
     * Reuses the first-show layout with the disagree button hidden, so its agree button is the
     * only way out; that button stores the flag, initialises the ad SDK, then calls requestAD.
     */
    private void showPermissionsDialog() {
        //region AlertDialog
        DialogFirstShowProtocolBinding binding = DialogFirstShowProtocolBinding.inflate(getLayoutInflater());
        ConstraintLayout binded = binding.getRoot();

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
        alertDialog.show();
        // Non-cancelable, so neither back nor an outside tap can close it.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setContentView(binded);

        // 确认按钮
        binding.btnAgree.setText(R.string.known);
        binding.btnAgree.setOnClickListener(v -> {
            // 存储 version 告诉用户已展示过
            SharedPreferences settings = getSharedPreferences(SETTINGS_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Same key and value the terms dialog already wrote; apply() stores it without
            // blocking the click.
            editor.putBoolean(version, true);
            editor.apply();

            alertDialog.dismiss();

            GDTAdSdk.init(WelcomeActivity.this, "YOUR_GDT_APP_ID");
            requestAD();
        });

        // 取消按钮
        binding.btnDisagree.setVisibility(View.INVISIBLE);

        // 内容
        String secReadme = new ContentUtils().readTextFile(this, R.raw.permissions);
        binding.tv.setText(Html.fromHtml(secReadme));

        binding.btnDisagree.setOnClickListener(v -> WelcomeActivity.this.finish());

        // 点击用户协议、隐私政策tv有用
        binding.tv.setMovementMethod(LinkMovementMethod.getInstance());
        //endregion
    }


    /**
     * Fills the raw pattern with the two labels through MessageFormat, flattens the HTML to plain
     * text, then adds spans: the first ten characters become a larger bold heading and each label
     * a blue link. Agree stores the flag and chains to showPermissionsDialog; disagree finishes
     * the activity.
     */
    private void showSecurityPrivacyProtocolDialog() {
        //region AlertDialog
        String secReadme = new ContentUtils().readTextFile(this, R.raw.first_show_protocal);
        DialogFirstShowProtocolBinding binding = DialogFirstShowProtocolBinding.inflate(getLayoutInflater());
        ConstraintLayout binded = binding.getRoot();

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setContentView(binded);

        // 确认按钮
        binding.btnAgree.setOnClickListener(v -> {
            // 存储 version 告诉用户已展示过
            SharedPreferences settings = getSharedPreferences(SETTINGS_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(version, true);
            editor.apply();

            alertDialog.dismiss();
            showPermissionsDialog();
        });

        // 内容
        String content = MessageFormat.format(secReadme, "用户协议", "隐私政策");
        // toString() drops the markup, so the offsets found below index the same plain text the
        // spans go on.
        String html = Html.fromHtml(content).toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(html);
        // Only the last occurrence of each label becomes a link; each label is four characters, so
        // one found at index 50 gets a span from 50 up to 54, end excluded.
        int posAgreement = html.lastIndexOf("用户协议");
        int posPrivacyService = html.lastIndexOf("隐私政策");
        // Needs the text to be at least ten characters long.
        ssb.setSpan(new RelativeSizeSpan(1.25f), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        String userAgreement = new ContentUtils().readTextFile(WelcomeActivity.this, R.raw.agreement);
                        // The agreement is shown as plain text; the privacy text below is rendered
                        // as HTML.
                        showContentDialog(userAgreement, false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(WelcomeActivity.this, R.color.blue));
                        ds.setUnderlineText(false);
                    }
                },
                posAgreement, posAgreement + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        String privacyPolicy = new ContentUtils().readTextFile(WelcomeActivity.this, R.raw.security_privacy_protocol);
                        showContentDialog(privacyPolicy, true);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(WelcomeActivity.this, R.color.blue));
                        ds.setUnderlineText(false);
                    }
                },
                posPrivacyService, posPrivacyService + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tv.setText(ssb);

        // 取消按钮
        binding.btnDisagree.setOnClickListener(v -> WelcomeActivity.this.finish());

        // 点击用户协议、隐私政策tv有用
        binding.tv.setMovementMethod(LinkMovementMethod.getInstance());
        //endregion
    }

    /** 广点通 */
    private void requestAD() {
        // 指定时间后 48 小时内不展示广告
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Parses a fixed timestamp and adds 48 hours; before that end time no ad is requested and
        // jumpDelayed opens MainActivity, afterwards a SplashAD is fetched into the container.
        try {
            Date dt = formatter.parse("2021-12-09 09:23:33");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            // Adding 48 hours rolls into the day fields, so 09:23:33 on one day becomes 09:23:33
            // two days later.
            cal.add(Calendar.HOUR, 48);
            Date dtEnd = cal.getTime();
            Date curDate = Calendar.getInstance().getTime();
            if (curDate.before(dtEnd)) {
                jumpDelayed();
            } else {
                // This activity is the listener, so a failed load reaches onNoAD and a closed ad
                // reaches onADDismissed.
                this.splashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", this, 0);
                this.splashAD.fetchAndShowIn(this.container);
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Used on the no-ad paths; it ignores canJump, and the transition override after finish gives
     * the switch its slide-left animation.
     */
    private void jumpDelayed() {
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            WelcomeActivity.this.finish();
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume canJump is still false, so nothing happens; on a later resume it is
        // true only if next() ran while paused, and the jump happens now.
        if (this.canJump) {
            this.next();
        }
        this.canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; only dismissal and a failed load move the flow forward.
     */
    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onNoAD(AdError adError) {
        // Logs the SDK error code and message, then falls back to the one-second jump.
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                adError.getErrorMsg()));
        jumpDelayed();
    }

    /**
     * Two-step gate: called while canJump is false it only arms the flag so onResume finishes the
     * jump; called while true it opens MainActivity at once.
     */
    private void next() {
        if (this.canJump) {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            WelcomeActivity.this.finish();
        } else {
            this.canJump = true;
        }
    }

    //region show content
    private void showContentDialog(String content, boolean hasHtmlStyle) {
        // 样式
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogSecurityPrivacyProtocolBinding binding = DialogSecurityPrivacyProtocolBinding.inflate(getLayoutInflater(), null, false);
        dialog.setContentView(binding.getRoot());
        View childView = binding.getRoot();
        // After setContentView the binding root sits inside the bottom sheet's own container; the
        // background goes on that parent so it frames the whole sheet.
        ViewGroup parent = (ViewGroup) (childView.getParent());
        parent.setBackgroundResource(R.drawable.dialog_content_background);

        // 内容
        if (hasHtmlStyle) {
            binding.tv.setText(Html.fromHtml(content));
        } else {
            binding.tv.setText(content);
        }

        dialog.show();
    }
    //endregion
}
