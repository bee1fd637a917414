/*
 * View animation that tilts a view about the horizontal axis through a given centre while sliding
 * it down. Each frame interpolates the angle between the from and to degrees and builds the
 * rotation with the Camera created in initialize.
 */
package com.baidu.roocontroller.customeranimation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
  private final float mCenterX;
  private final float mCenterY;
  private final float mOffSetY;
  private final float mFromDegrees;
  private final float mToDegrees;
  private Camera mCamera;

  public Rotate3dAnimation(float fromDegrees, float toDegrees,
                           float centerX, float centerY, float offSetY) {
    mFromDegrees = fromDegrees;
    mToDegrees = toDegrees;
    mCenterX = centerX;
    mCenterY = centerY;
    mOffSetY = offSetY;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    mCamera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final float fromDegrees = mFromDegrees;
    float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);
    final float centerX = mCenterX;
    final float centerY = mCenterY;
    final float offset = mOffSetY;
    final Camera camera = mCamera;
    final Matrix matrix = t.getMatrix();
    // save and restore leave the camera unrotated, so each frame starts from zero rather than
    // adding to the previous angle.
    camera.save();
    camera.rotateX(degrees);
    camera.getMatrix(matrix);
    camera.restore();
    matrix.preTranslate(-centerX, -centerY);
    // preTranslate moves the centre to the origin before the rotation and postTranslate moves it
    // back. The move back adds offSetY scaled by progress, so an offset of 100 at time 0.5 shifts
    // the view down 50 px.
    matrix.postTranslate(centerX, centerY + interpolatedTime * offset);
  }
}
