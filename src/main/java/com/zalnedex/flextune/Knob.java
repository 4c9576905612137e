/*
 * A rotary knob view that draws a bitmap turned about its centre and turns drag gestures into
 * rotation. onMeasure sets the size, the centre and the square drawing bounds, and both onDraw and
 * onTouchEvent use them. Each move turns the previous and current touch points into angles around
 * the centre and adds their difference to rotation. The result is wrapped or clamped and reported
 * to the listener as a fraction of maxAngle, with a final report on release.
 */
package com.zalnedex.flextune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {
  public Knob(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs, 0);
  }

  private Bitmap bitmap = null;
  /**
   * Measured size in pixels, set by onMeasure; half of each gives the centre used for drawing and
   * for touch angles.
   */
  private double width = 0;
  private double height = 0;


  /**
   * Rotation is counted from zeroAngle, so with these defaults the knob sweeps from -150 to +150
   * degrees, symmetric about upright.
   */
  private double zeroAngle = -150;
  private double rotation = 0;
  private double maxAngle = 300;
  /**
   * When true, rotation wraps around 0/360 instead of being clamped to 0..maxAngle.
   */
  private boolean circular = false;

  private RectF bounds = new RectF();
  private float lastX = 0;
  private float lastY = 0;
  private KnobPositionListener positionListener;

  // ------------------------------------------------------------------------------------------------------------------
  private void applyAttributes(AttributeSet attrs, int defSty) {
  }

  // ------------------------------------------------------------------------------------------------------------------
  public double getAbsolutRotation() {
    // Degrees the canvas is turned by in onDraw; e.g. at 50% with the defaults, -150 + 150 = 0,
    // upright.
    return zeroAngle + rotation;
  }

  // ------------------------------------------------------------------------------------------------------------------
  @Override
  public void onDraw(Canvas canvas) {
    // Positive degrees turn the canvas clockwise about the view centre, so the bitmap spins in
    // place.
    canvas.rotate((float)(zeroAngle + rotation), (float)(width / 2), (float)(height / 2));
    if ((bitmap != null) && (bounds != null)) {
      canvas.drawBitmap(bitmap, null, bounds, null);
    }
  }

  // ------------------------------------------------------------------------------------------------------------------
  @Override
  public void onMeasure(int wMs, int hMs) {
    width = MeasureSpec.getSize(wMs);
    height = MeasureSpec.getSize(hMs);

    // When one side is exact and the other only capped, the capped side shrinks to match and the
    // view becomes square; e.g. width EXACTLY 200 and height AT_MOST 500 give 200 x 200.
    if ((MeasureSpec.getMode(hMs) == MeasureSpec.AT_MOST) && (MeasureSpec.getMode(wMs) == MeasureSpec.EXACTLY)
        && (height > width)) {
      height = width;
    }
    if ((MeasureSpec.getMode(wMs) == MeasureSpec.AT_MOST) && (MeasureSpec.getMode(hMs) == MeasureSpec.EXACTLY)
        && (width > height)) {
      width = height;
    }

    Log.e("Round Knob", "SHITITS : " + width + " : " + height);

    // Bounds are the largest square centred in the view; e.g. 300 x 200 gives left 50, top 0,
    // right 250, bottom 200.
    bounds.left = (float)(width / 2 - Math.min(height, width) / 2);
    bounds.top = (float)(height / 2 - Math.min(height, width) / 2);

    bounds.right = (float)(width / 2 + Math.min(height, width) / 2);
    bounds.bottom = (float)(height / 2 + Math.min(height, width) / 2);

    // The squared size is the measured size, so the view and its centre agree.
    setMeasuredDimension((int) width, (int) height);
  }

  // ------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastX = event.getX();
        lastY = event.getY();
        break;

      case MotionEvent.ACTION_UP:
        if (positionListener != null) {
          // Release reports the settled position with endTracking true; e.g. rotation 150 over
          // maxAngle 300 gives 0.5.
          double percent = rotation / maxAngle;
          positionListener.onPositionChanged(percent, true);
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // Points are made relative to the centre with y flipped so up is positive, as atan
        // expects.
        double lastX1 = lastX - (width / 2), lastY1 = (height / 2) - lastY, xPos1 = event.getX() - (width / 2), yPos1 = (height / 2)
            - event.getY();

        double lastAngle = Math.toDegrees(Math.atan(lastY1 / lastX1));

        // atan only returns -90..90, so points left of the centre get 180 added and points
        // below-right get 360, which puts the angle in 0..360 counterclockwise from the right.
        if (((lastY1 < 0) && (lastX1 < 0)) || ((lastY1 >= 0) && (lastX1 < 0))) {
          lastAngle = lastAngle + 180;
        }
        else if ((lastY1 < 0) && (lastX1 > 0)) {
          lastAngle = lastAngle + 360;
        }

        double newAngle = Math.toDegrees(Math.atan(yPos1 / xPos1));

        if (((yPos1 < 0) && (xPos1 < 0)) || ((yPos1 >= 0) && (xPos1 < 0))) {
          newAngle = newAngle + 180;
        }
        else if ((yPos1 < 0) && (xPos1 > 0)) {
          newAngle = newAngle + 360;
        }

        // Math angles grow counterclockwise, so last minus new is positive for a clockwise drag,
        // which matches canvas rotation; a jump over 180 means the drag crossed the 0/360 line,
        // e.g. last 350 and new 10 give 340 - 360 = -20.
        if ((lastAngle - newAngle) > 180) {
          rotation += lastAngle - newAngle - 360;
        }
        else if ((lastAngle - newAngle) < -180) {
          rotation += lastAngle - newAngle + 360;
        }
        else {
          rotation += lastAngle - newAngle;
        }

        // Each step's delta lies within ±180, so one wrap is enough to bring rotation back into
        // range.
        if (circular) {
          if (rotation > 360) {
            rotation -= 360;
          }
          else if (rotation < 0) {
            rotation += 360;
          }
        }
        else {
          // Non-circular knobs clamp to 0..360 and then to maxAngle, so with the default 300 the
          // range is 0..300.
          if (rotation > 360) {
            rotation = 360;
          }
          else if (rotation < 0) {
            rotation = 0;
          }

          if (rotation > maxAngle) {
            rotation = maxAngle;
          }
        }

        // Storing the current point makes the next move measure only the new motion, not the total
        // since the press.
        lastX = event.getX();
        lastY = event.getY();

        if (positionListener != null) {
          double percent = rotation / maxAngle;
          positionListener.onPositionChanged(percent, false);
        }
    }

    invalidate(); // Redraw

    // Returning true for the press keeps later move and up events coming to this view.
    return true; // Handled
  }

  // ------------------------------------------------------------------------------------------------------------------
  public interface KnobPositionListener {
    abstract void onPositionChanged(double percent, boolean endTracking);
  }

  // ------------------------------------------------------------------------------------------------------------------
  public void setKnobPositionInterface(KnobPositionListener listener) {
    positionListener = listener;
  }

  // ------------------------------------------------------------------------------------------------------------------
  public void setPercent(float percent) {
    // No clamping and no listener call; e.g. 0.5 with maxAngle 300 sets rotation 150.
    rotation = maxAngle * percent;
    invalidate();
  }

  // ------------------------------------------------------------------------------------------------------------------
  public void setZeroAngle(double startAngle) {
    // Takes effect at the next redraw, since no invalidate is requested here.
    zeroAngle = startAngle;
  }
}
