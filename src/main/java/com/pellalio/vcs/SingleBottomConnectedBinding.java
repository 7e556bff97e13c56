/*
 * View binding for a ConstraintLayout holding four buttons, a speaker image, an operate
 * LinearLayout, four labels and a LoadingTextView tip. bind resolves each child by id in a fixed
 * order and builds the binding only when all eleven are found. The constructor is private, so bind
 * is the only way to get an instance. Fields are public and final, so callers reach the views
 * directly once binding succeeds.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

public final class SingleBottomConnectedBinding implements ViewBinding {

    /**
     * This is the view passed to bind. bind casts it to ConstraintLayout without a check, so a
     * root of another type throws ClassCastException, and only after every child lookup has
     * succeeded.
     */
    private final ConstraintLayout root;

    public final Button cameraBtn;

    public final Button cameraFlipBtn;

    public final Button hangUpBtn;

    public final Button microphoneBtn;

    public final ImageView speakerImage;

    public final LinearLayout operateLayout;

    public final TextView cameraLabel;

    public final TextView cameraFlipLabel;

    public final TextView microphoneLabel;

    public final TextView speakerLabel;

    /**
     * Declared as LoadingTextView, so the child at tvSingleBottomConnectedTip must be that class
     * or a subclass; the generic result of findChildViewById is cast on assignment.
     */
    public final LoadingTextView tipText;

    /**
     * Called only from bind after every lookup returned non-null, so none of these fields is null
     * in a built binding.
     */
    private SingleBottomConnectedBinding(ConstraintLayout root, Button cameraBtn,
            Button cameraFlipBtn, Button hangUpBtn, Button microphoneBtn, ImageView speakerImage,
            LinearLayout operateLayout, TextView cameraLabel, TextView cameraFlipLabel,
            TextView microphoneLabel, TextView speakerLabel, LoadingTextView tipText) {
        this.root = root;
        this.cameraBtn = cameraBtn;
        this.cameraFlipBtn = cameraFlipBtn;
        this.hangUpBtn = hangUpBtn;
        this.microphoneBtn = microphoneBtn;
        this.speakerImage = speakerImage;
        this.operateLayout = operateLayout;
        this.cameraLabel = cameraLabel;
        this.cameraFlipLabel = cameraFlipLabel;
        this.microphoneLabel = microphoneLabel;
        this.speakerLabel = speakerLabel;
        this.tipText = tipText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SingleBottomConnectedBinding bind(@NonNull View view) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The labeled block gives one exit for every missing-child case. Only the innermost branch
        // returns, so reaching the end of the block means some lookup returned null.
        missingId: {
            // The lookup order decides which id gets reported. For example, if both the camera
            // button and the speaker label are absent, the error names
            // btnSingleBottomConnectedCamera because it is checked first.
            id = R.id.btnSingleBottomConnectedCamera;
            Button cameraBtn = ViewBindings.findChildViewById(view, id);
            if (cameraBtn != null) {
                id = R.id.btnSingleBottomConnectedCameraFlip;
                Button cameraFlipBtn = ViewBindings.findChildViewById(view, id);
                if (cameraFlipBtn != null) {
                    id = R.id.btnSingleBottomConnectedHangUp;
                    Button hangUpBtn = ViewBindings.findChildViewById(view, id);
                    if (hangUpBtn != null) {
                        id = R.id.btnSingleBottomConnectedMicrophone;
                        Button microphoneBtn = ViewBindings.findChildViewById(view, id);
                        if (microphoneBtn != null) {
                            id = R.id.ivSingleBottomConnectedSpeaker;
                            ImageView speakerImage = ViewBindings.findChildViewById(view, id);
                            if (speakerImage != null) {
                                id = R.id.llSingleBottomConnectedOperate;
                                LinearLayout operateLayout = ViewBindings.findChildViewById(view, id);
                                if (operateLayout != null) {
                                    id = R.id.tvSingleBottomConnectedCamera;
                                    TextView cameraLabel = ViewBindings.findChildViewById(view, id);
                                    if (cameraLabel != null) {
                                        id = R.id.tvSingleBottomConnectedCameraFlip;
                                        TextView cameraFlipLabel = ViewBindings.findChildViewById(view, id);
                                        if (cameraFlipLabel != null) {
                                            id = R.id.tvSingleBottomConnectedMicrophone;
                                            TextView microphoneLabel = ViewBindings.findChildViewById(view, id);
                                            if (microphoneLabel != null) {
                                                id = R.id.tvSingleBottomConnectedSpeaker;
                                                TextView speakerLabel = ViewBindings.findChildViewById(view, id);
                                                if (speakerLabel != null) {
                                                    id = R.id.tvSingleBottomConnectedTip;
                                                    LoadingTextView tipText = ViewBindings.findChildViewById(view, id);
                                                    if (tipText != null) {
                                                        // All eleven children were found. The arguments are
                                                        // positional and must follow the private
                                                        // constructor's parameter order.
                                                        return new SingleBottomConnectedBinding((ConstraintLayout) view, cameraBtn, cameraFlipBtn, hangUpBtn, microphoneBtn, speakerImage, operateLayout, cameraLabel, cameraFlipLabel, microphoneLabel, speakerLabel, tipText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached with id still holding the resource id of the lookup that failed.
            break missingId;
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // says which child is missing. If the id has no name, Resources.NotFoundException is
        // thrown instead.
        String missingId = view.getResources().getResourceName(id);
        // This is a NullPointerException, so callers that catch only other exception types will
        // not intercept a layout missing a required child.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
