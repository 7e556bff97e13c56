/*
 * Shows a password either as plain text or as a row of asterisks, with an eye icon that switches
 * between the two. Every change goes through updateDisplay, which keeps the text, the visibility
 * flag and the icon image consistent. The eye's listener flips the flag and redraws the stored
 * password.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ys7.ezm.R;

public class MtTextViewWithPassword extends LinearLayout {
    private TextView passwordView;

    private ImageView eyeView;

    private String password;

    /**
     * Starts hidden; setPassword resets it to hidden for each new value.
     */
    private boolean passwordVisible = false;

    public MtTextViewWithPassword(Context context) {
        super(context);
        initView(context);
    }

    public MtTextViewWithPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MtTextViewWithPassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated into this LinearLayout itself, so tvPassword and ivEye are found
        // among its children.
        inflate(context, R.layout.ezm_widget_textview_password, this);

        passwordView = findViewById(R.id.tvPassword);
        eyeView = findViewById(R.id.ivEye);
        eyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                updateDisplay(password, passwordVisible);
            }
        });
    }

    public void setPassword(String password) {
        // A new password is always shown masked first, whatever the previous toggle state.
        updateDisplay(password, false);
    }

    public void updateDisplay(String password, boolean passwordVisible) {
        this.passwordVisible = passwordVisible;
        this.password = password;

        // For null or empty input the eye is hidden and the text cleared, so there is nothing to
        // toggle.
        if (TextUtils.isEmpty(password)) {
            eyeView.setVisibility(GONE);
            passwordView.setText("");
            return;
        }

        eyeView.setVisibility(VISIBLE);
        if (this.passwordVisible) {
            eyeView.setImageResource(R.drawable.ezm_webinar_pwd_open);
            passwordView.setText(password);
        } else {
            eyeView.setImageResource(R.drawable.ezm_webinar_pwd_close);
            passwordView.setText(maskedPassword());
        }
    }

    /**
     * Returns one asterisk per character, e.g. "abc12" becomes "*****", so only the length shows.
     */
    private String maskedPassword() {
        if (TextUtils.isEmpty(password)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            sb.append("*");
        }
        return sb.toString();
    }
}
