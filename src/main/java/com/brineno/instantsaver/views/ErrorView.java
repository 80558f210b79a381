/*
 * A ConstraintLayout that inflates view_error into itself and wires two actions: tapping the
 * message opens TutorialActivity, and the button launches the app whose package is
 * com.instagram.android. All three constructors call init, so the view works the same whether
 * created in code or from XML.
 */
package com.brineno.instantsaver.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.activities.TutorialActivity;

/**
 * Error Layout.
 */

public class ErrorView extends ConstraintLayout {

    ImageView imgErrorIcon;
    TextView txtErrorMessage;
    TextView txtErrorTitle;
    Button btnOpenInsta;

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views to this layout, so the lookups
        // below find its children.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_error, this);
        imgErrorIcon = layout.findViewById(R.id.errorIcon);
        txtErrorMessage = layout.findViewById(R.id.errorMessage);
        txtErrorTitle = layout.findViewById(R.id.errorTitle);
        btnOpenInsta = layout.findViewById(R.id.openInsta);
        txtErrorMessage.setOnClickListener(v -> TutorialActivity.start(getContext()));
        btnOpenInsta.setOnClickListener(v -> openInstagram());
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity. That case is turned into NameNotFoundException so one catch covers it, and it only
     * logs a stack trace.
     */
    private void openInstagram() {
        PackageManager pm = getContext().getPackageManager();
        try {
            Intent intent;
            final String packageName = "com.instagram.android";
            intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null)
                throw new PackageManager.NameNotFoundException();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            getContext().startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
