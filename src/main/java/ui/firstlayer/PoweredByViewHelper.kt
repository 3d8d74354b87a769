/*
 * Appends a centered, full-width powered-by label styled by r(theme), inset on both sides by the
 * first-layer inner padding and given a bottom margin. When the view model's text is null or
 * blank, nothing is added.
 */
package ui.firstlayer

import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.seltenia.SelteNiaDimens
import com.usercentrics.sdk.ui.components.UCTextView
import theme.ThemeData
import viewmodel.PoweredByViewModel

fun LinearLayoutCompat.addPoweredByText(
    theme: ThemeData,
    viewModel: PoweredByViewModel,
) {
  val label = viewModel.text
  if (label.isNullOrBlank()) {
    return
  }

  val poweredByText = UCTextView(context).apply {
    text = label
    gravity = Gravity.CENTER
    r(theme)
  }

  val layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  val innerMargin = resources.getDimensionPixelOffset(SelteNiaDimens.ucFirstLayerInnerPadding)
  // The top margin is zero; only the sides and the bottom get space.
  layoutParams.setMargins(
      innerMargin,
      0,
      innerMargin,
      resources.getDimensionPixelOffset(SelteNiaDimens.ucFirstLayerPoweredByVerticalMargin)
  )
  addView(poweredByText, layoutParams)
}
