/*
 * Gives typed, non-null handles to the views of the country_list_item layout, whose root is a
 * CardView. Either inflate method leads to bind, which can also take a tree inflated elsewhere.
 * bind looks up three views by ID in field order and takes countryListItemBackground from the root
 * itself. It throws on the first view it cannot find.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class CountryListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView countryFlag;

  /**
   * Same object as rootView, assigned by a cast in bind rather than found by ID.
   */
  @NonNull
  public final CardView countryListItemBackground;

  @NonNull
  public final TextView countryTittle;

  @NonNull
  public final ConstraintLayout lineBorder;

  private CountryListItemBinding(@NonNull CardView rootView, @NonNull TextView countryFlag,
      @NonNull CardView countryListItemBackground, @NonNull TextView countryTittle,
      @NonNull ConstraintLayout lineBorder) {
    this.rootView = rootView;
    this.countryFlag = countryFlag;
    this.countryListItemBackground = countryListItemBackground;
    this.countryTittle = countryTittle;
    this.lineBorder = lineBorder;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root. Attaching is done below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.country_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always names the view currently being sought, so a null result breaks out with the failing
   * ID kept. Example: if countryFlag is missing, the very first lookup fails and the message names
   * countryFlag, before the root cast is reached.
   */
  @NonNull
  public static CountryListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.countryFlag;
      TextView countryFlag = rootView.findViewById(id);
      if (countryFlag == null) {
        break missingId;
      }

      // Runs only after countryFlag is found. A root that is not a CardView throws
      // ClassCastException here.
      CardView countryListItemBackground = (CardView) rootView;

      id = R.id.countryTittle;
      TextView countryTittle = rootView.findViewById(id);
      if (countryTittle == null) {
        break missingId;
      }

      id = R.id.line_border;
      ConstraintLayout lineBorder = rootView.findViewById(id);
      if (lineBorder == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The root fills both rootView and
      // countryListItemBackground.
      return new CountryListItemBinding((CardView) rootView, countryFlag, countryListItemBackground,
          countryTittle, lineBorder);
    }
    // getResourceName throws Resources.NotFoundException for an ID these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
