/*
 * Shows app information: an about text from a raw resource followed by the build version name. Two
 * buttons open the agreement and the privacy protocol in a bottom sheet; the agreement is shown as
 * plain text and the privacy protocol is parsed as HTML.
 */
package org.vv.classify;

import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.vv.business.ContentUtils;
import org.vv.classify.databinding.DialogSecurityPrivacyProtocolBinding;

public class InfoMenuActivity extends AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_menu);

        findViewById(R.id.btn_agree).setOnClickListener( v ->{
            String content = new ContentUtils().readTextFile(InfoMenuActivity.this, R.raw.agreement);

            showContentDialog(content,false);
        });
        findViewById(R.id.btn_safe).setOnClickListener( v ->{

            String content = new ContentUtils().readTextFile(InfoMenuActivity.this, R.raw.security_privacy_protocol);


            showContentDialog(content,true);
        });

        TextView tv = findViewById(R.id.tv_info);
        String aboutText = readAbout(R.raw.about);
        // readAbout ends every line with the separator, so the version name starts on a line of
        // its own.
        tv.setText(aboutText + BuildConfig.VERSION_NAME);
    }
    /**
     * Reads the raw resource as UTF-8, line by line. On an IOException it returns whatever was
     * read before the failure, possibly an empty string, and the reader is still closed in
     * finally.
     */
    private String readAbout(int resId) {
        StringBuilder resultBuilder = new StringBuilder();

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getResources().openRawResource(resId), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                resultBuilder.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultBuilder.toString();
    }
    private void showContentDialog(String text, boolean isHtml){
        //1、使用Dialog、设置style
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        //2、设置布局
        DialogSecurityPrivacyProtocolBinding binding = DialogSecurityPrivacyProtocolBinding.inflate(getLayoutInflater(), null, false);
        dialog.setContentView(binding.getRoot());
        // After setContentView the root sits inside the sheet's container; that container's
        // background is replaced with dialog_content_background.
        ViewGroup parent = ((ViewGroup)binding.getRoot().getParent());
        parent.setBackgroundResource(R.drawable.dialog_content_background);
        if(isHtml)
            binding.tv.setText(Html.fromHtml(text));
        else
            binding.tv.setText(text);
        // 展示
        dialog.show();
    }
}
