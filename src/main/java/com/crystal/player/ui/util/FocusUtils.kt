/*
 * Builds a composable Modifier extension that draws a border whose width and color animate as an
 * element gains or loses focus. Focus state is read from a MutableInteractionSource, so the border
 * reacts only if some focusable or clickable modifier emits focus interactions into that same
 * source. Passing supportFocus as true adds such a focusable here. Width and color each follow
 * their own animated state, and both feed one border modifier appended after the optional
 * focusable. Because it calls remember and animation APIs, it must run during composition.
 */
package com.crystal.player.ui.util

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// ─────────────────────────────────────────────────────────────────────────────
// FOCUS HANDLER EXTENSION
//
// Two-layer design by composition only (no class inheritance):
//
//  Layer 1 — Interaction source  (animates focus state)
//    • collectIsFocusedAsState — reads the focus interactions emitted into
//      the shared MutableInteractionSource.
//    • Two separate animate*AsState calls — one for the border width and one
//      for the border color — so each animation runs independently.
//
//  Layer 2 — Visual feedback
//    • .border(…) draws the frame with the given shape, only when
//      focusedBorderWidth is greater than zero.
//
// Usage — pass the SAME shape to both this and .clip():
//
//   val borderShape = RoundedCornerShape(12.dp)
//   Modifier
//       .clip(borderShape)
//       .background(…)
//       .handleFocus(shape = borderShape)
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Focus handler with animated visual frame.
 *
 * @param shape                 Shape used for the border.
 *                              Should match whatever you pass to .clip() on the same element.
 * @param focusedBorderWidth    Border thickness shown when focused. Set 0 to disable the frame.
 * @param unfocusedBorderWidth  Border thickness shown when not focused.
 * @param focusedBorderColor    Border color shown when focused. Defaults to primary theme color.
 * @param unfocusedBorderColor  Border color shown when not focused.
 * @param interactionSource     MutableInteractionSource shared with clickable / other modifiers.
 * @param supportFocus          When true, makes the element focusable using [interactionSource].
 */
@Composable
fun Modifier.handleFocus(
    shape: Shape = RoundedCornerShape(12.dp),
    focusedBorderWidth: Dp = 2.dp,
    unfocusedBorderWidth: Dp = 0.dp,
    focusedBorderColor: Color? = null,
    unfocusedBorderColor: Color = Color.Transparent,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    supportFocus: Boolean = false
): Modifier {
    // A null color falls back to the theme's primary color, which is read at composition time, so
    // a theme change takes effect on the next recomposition.
    val actualFocusedColor = focusedBorderColor ?: MaterialTheme.colorScheme.primary

    // ── Layer 1: focus state drives animations ────────────────────────────────
    val isFocused by interactionSource.collectIsFocusedAsState()

    // With the defaults, the target is 2.dp when focused and 0.dp otherwise, so an unfocused
    // element still carries a border, but at zero width.
    val targetWidth = if (isFocused) focusedBorderWidth else unfocusedBorderWidth
    // The animated value persists across recompositions. If focus flips mid-animation, the width
    // continues from its current value toward the new target instead of jumping.
    val borderWidth by animateDpAsState(
        targetValue = targetWidth,
        label = "borderWidth"
    )

    // With the defaults, the color moves between primary and Transparent, so the frame fades in
    // while it thickens.
    val targetColor = if (isFocused) actualFocusedColor else unfocusedBorderColor
    // The label only names this animation for tooling. It does not change its behavior.
    val borderColor by animateColorAsState(
        targetValue = targetColor,
        label = "borderColor"
    )

    // ── Layer 2: compose modifiers ────────────────────────────────────────────
    return this
        .then(if (supportFocus) Modifier.focusable(interactionSource = interactionSource) else Modifier)
        // Visual frame — outer border
        .then(
            if (focusedBorderWidth > 0.dp) Modifier.border(
                width = borderWidth,
                color = borderColor,
                shape = shape
            ) else Modifier
        )
}
