/*
 * Appends a full-width text view for an optional styled text, and adds nothing when styledText is
 * null. s(theme) runs first, so each non-null override in StyledText (alignment, typeface, color
 * or size) replaces the theme's value, while null fields keep the theme's value.
 */
package ui.firstlayer

import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.consent2.TextAlignment
import app.seltenia.SelteNiaDimens
import com.usercentrics.sdk.ui.components.UCTextView
import theme.ThemeData
import viewmodel.StyledText

fun LinearLayoutCompat.addStyledText(
    theme: ThemeData,
    styledText: StyledText?,
) {
  if (styledText == null) {
    return
  }

  val customTitle = UCTextView(context).apply {
    text = styledText.text
    s(theme)

    if (styledText.alignment != null) {
      gravity = TextAlignment.toGravity(styledText.alignment)
    }

    if (styledText.typeface != null) {
      typeface = styledText.typeface
    }

    if (styledText.textColor != null) {
      setTextColor(styledText.textColor)
    }

    if (styledText.textSize != null) {
      // The size is read as scaled sp, so a value of 16 follows the user's font scale setting.
      setTextSize(TypedValue.COMPLEX_UNIT_SP, styledText.textSize.toFloat())
    }
  }

  val layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  val innerMargin = resources.getDimensionPixelOffset(SelteNiaDimens.ucFirstLayerInnerPadding)
  // Unlike the powered-by label, this view also gets the inner padding above it, with the title
  // bottom margin below.
  layoutParams.setMargins(
      innerMargin,
      innerMargin,
      innerMargin,
      resources.getDimensionPixelOffset(SelteNiaDimens.ucFirstLayerTitleBottomMargin)
  )
  addView(customTitle, layoutParams)
}
