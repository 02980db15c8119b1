/*
 * Gives typed, non-null handles to the views of the country_item layout, whose root is a CardView.
 * The inflate methods inflate the layout and call bind. bind takes countryListItemBackground from
 * the root itself and looks up the other two views by ID. It throws on the first view it cannot
 * find.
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

public final class CountryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as the root returned by getRoot; bind assigns it by cast, not by ID.
   */
  @NonNull
  public final CardView countryListItemBackground;

  @NonNull
  public final TextView countryTittle;

  @NonNull
  public final ConstraintLayout lineBorder;

  private CountryItemBinding(@NonNull CardView rootView,
      @NonNull CardView countryListItemBackground, @NonNull TextView countryTittle,
      @NonNull ConstraintLayout lineBorder) {
    this.rootView = rootView;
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
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the method returns the item's own root. It attaches to parent
    // afterwards only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.country_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is only assigned at each lookup, so every break leaves it holding the missing view's ID.
   * Example: if line_border is absent, countryTittle is found, the second lookup returns null, and
   * the message names line_border.
   */
  @NonNull
  public static CountryItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a CardView throws ClassCastException before
      // any ID is checked.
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

      // The root is passed twice, as rootView and as countryListItemBackground.
      return new CountryItemBinding((CardView) rootView, countryListItemBackground, countryTittle,
          lineBorder);
    }
    // Only reached by a break. getResourceName throws Resources.NotFoundException if the ID is not
    // defined in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
