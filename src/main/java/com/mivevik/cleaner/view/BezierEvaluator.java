/*
 * Animates a PointF along a quadratic Bezier curve for a property animator. The control point is
 * fixed when the evaluator is built, and the animator supplies the start and end points at each
 * frame.
 */
package com.mivevik.cleaner.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPointF;
    private PointF endPointF;

    public BezierEvaluator(PointF controlPointF, PointF end){
        this.controlPointF = controlPointF;
        this.endPointF = end;
    }

    // Quadratic Bezier curve through controlPointF
    public PointF evaluateBezier(float t, PointF startValue, PointF endValue){
        // tp is 1 - t. At t = 0.5 the weights are 0.25, 0.5 and 0.25 for the start, control and
        // end points, so the curve passes the midpoint pulled halfway toward the control point.
        float tp = 1 - t;
        PointF pointF = new PointF();
          pointF.x = tp * tp * startValue.x + 2 * t * tp *controlPointF.x + t*t*endValue.x;
          pointF.y = tp * tp * startValue.y + 2 * t * tp *controlPointF.y + t*t*endValue.y;
        return pointF;
    }


    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        return evaluateBezier(t, (PointF) startValue, (PointF) endValue);
    }
}
