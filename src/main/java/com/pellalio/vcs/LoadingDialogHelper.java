/*
 * Shows a loading overlay by adding an inflated view to the activity's content FrameLayout, and
 * hides it by removing that view. Whether the overlay is up is read from the content tree by
 * looking for the rlLoadingRoot id, so show, dismiss and isShowing share no other state.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ys7.ezm.R;

public class LoadingDialogHelper {

    public static void show(final Activity activity, String message, final boolean cancelable){
       // Any exception is printed and swallowed, so a failure leaves the screen without an
       // overlay.
       try {
           if(activity == null || isShowing(activity)) return;
           FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
           if (rootView == null) {
               return;
           }
           if (rootView.findViewById(R.id.rlLoadingRoot) != null) {
               return;
           }
           LayoutInflater inflater = LayoutInflater.from(activity);
           final View view = inflater.inflate(R.layout.ezm_waiting_dialog, null);
           // Setting a listener makes the overlay clickable, so taps do not reach the views
           // beneath it. They dismiss it only when cancelable is true.
           view.findViewById(R.id.rlLoadingRoot).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(cancelable){
                       dismiss(activity);
                   }
               }
           });
           TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
           if (!TextUtils.isEmpty(message)) {
               tvMessage.setText(message);
               tvMessage.setVisibility(View.VISIBLE);
           } else {
               tvMessage.setVisibility(View.GONE);
           }

           rootView.removeView(view);
           // Appended as the last child, so it draws above the existing content.
           rootView.addView(view);
       }catch (Exception e){
            e.printStackTrace();
       }
    }

    public static void dismiss(Activity activity) {
        if(activity == null){
            return;
        }
        try {
            // A finishing activity is left as is, and its overlay is not removed.
            if (activity.isFinishing())
                return;

            FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView == null) {
                return;
            }
            View loadingView = rootView.findViewById(R.id.rlLoadingRoot);
            if (loadingView != null) {
                rootView.removeView(loadingView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isShowing(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView != null) {
            View loadingView = rootView.findViewById(R.id.rlLoadingRoot);
            if (loadingView != null) {
                int index = rootView.indexOfChild(loadingView);
                // indexOfChild returns -1 when the found view sits deeper in the tree, so only an
                // overlay that is a direct child of content counts as showing.
                if(index != -1 ){
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
