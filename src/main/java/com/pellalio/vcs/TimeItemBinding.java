/*
 * Binds a LinearLayout row that holds one required TextView, tvTime, through the static bind
 * method.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

/**
 * Vb子项视图绑定。
 *
 */
public final class TimeItemBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final TextView timeText;

   private TimeItemBinding(@NonNull LinearLayout rootView, @NonNull TextView timeText) {
     this.rootView = rootView;
     this.timeText = timeText;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static TimeItemBinding bind(@NonNull View rootView) {
     int id;
     // If tvTime is absent, control leaves the block early, and the code below turns the id into
     // its resource name for a NullPointerException.
     missingId: {
       id = R.id.tvTime;
       TextView timeText = ViewBindings.findChildViewById(rootView, id);
       if (timeText == null) {
         break missingId;
       }

       // The cast throws ClassCastException when the root is not a LinearLayout.
       return new TimeItemBinding((LinearLayout) rootView, timeText);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
