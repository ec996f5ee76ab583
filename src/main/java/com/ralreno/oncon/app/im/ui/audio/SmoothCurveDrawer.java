/*
 * Draws a smooth line through a series of points by joining them with cubic Bézier segments on a
 * Canvas. drawSmoothCurve walks the flat coordinate array four points at a time and asks
 * computeControlPoints for the two control points of the segment between the middle two of them.
 * It stores those control points, then builds one Path from them and draws it once with the given
 * Paint. The first and last points only shape the neighbouring curves and do not lie on the drawn
 * line.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

/**
 * 该类是根据提供的点,使用bezier曲线, 绘制出平滑的线
 */
public class SmoothCurveDrawer {
    /**
     * 计算四个点的三次bezier曲线的控制点
     *
     * @param x0 起始点坐标x
     * @param y0 起始点坐标y
     * @param x1 第二个点坐标x
     * @param y1 第二个点坐标y
     * @param x2 第三个点坐标x
     * @param y2 第三个点坐标y
     * @param x3 第四个点坐标x
     * @param y3 第四个点坐标y
     * @param a  曲率系数
     * @return 返回x1,y1,x2,y2
     */
    @NonNull
    private static double[] computeControlPoints(double x0, double y0, double x1, double y1,
                                                 double x2, double y2, double x3, double y3, double a) {
        // Midpoints of the three edges p0-p1, p1-p2 and p2-p3; the middle one, m2, is the point
        // both control points lean toward.
        double mx1 = (x0 + x1) / 2;
        double my1 = (y0 + y1) / 2;
        double mx2 = (x1 + x2) / 2;
        double my2 = (y1 + y2) / 2;
        double mx3 = (x2 + x3) / 2;
        double my3 = (y2 + y3) / 2;
        double len1 = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        double len2 = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        double len3 = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
        // k1 and k2 split each chord between midpoints in proportion to the edge lengths. Example
        // with points (0,0),(2,0),(4,0),(6,0): every length is 2, so k = 0.5, tmx1 = 2 and tmx2 =
        // 4.
        double k1 = len1 / (len1 + len2);
        double k2 = len2 / (len2 + len3);
        double tmx1 = mx1 + (mx2 - mx1) * k1;
        double tmy1 = my1 + (my2 - my1) * k1;
        double tmx2 = mx2 + (mx3 - mx2) * k2;
        double tmy2 = my2 + (my3 - my2) * k2;

        // Each control point is the chord point pulled toward m2 by a and then shifted by the
        // vertex minus tm. With a = 1 this becomes m2 + (vertex - tm); with a = 0 it is the vertex
        // itself, which gives a straight edge. In the example both control points come out at
        // (3,0), so the segment from (2,0) to (4,0) stays straight.
        double nx1 = tmx1 + a * (mx2 - tmx1) + x1 - tmx1;
        double ny1 = tmy1 + a * (my2 - tmy1) + y1 - tmy1;
        double nx2 = tmx2 + a * (mx2 - tmx2) + x2 - tmx2;
        double ny2 = tmy2 + a * (my2 - tmy2) + y2 - tmy2;

        return new double[]{nx1, ny1, nx2, ny2};
    }

    /**
     * 对由多个点组成的线进行使用bezier曲线的平滑处理
     *
     * @param canvas canvas
     * @param paint  paint
     * @param pts    (x, y) 坐标列表
     */
    public static void drawSmoothCurve(@NonNull Canvas canvas, @NonNull Paint paint, float[] pts) {
        // At least four points (eight floats), given as whole x,y pairs, are needed; otherwise
        // nothing is drawn.
        if (pts == null || pts.length < 8 || pts.length % 2 == 1) {
            return;
        }
        // n points give n - 3 segments with four control values each; for example, 5 points give 2
        // segments and a count of 8.
        int count = (pts.length / 2 - 3) * 4;
        float[] ptsLast = new float[count];
        for (int i = 0; i < count / 4; i++) {
            float x0 = pts[i * 2];
            float y0 = pts[i * 2 + 1];
            float x1 = pts[i * 2 + 2];
            float y1 = pts[i * 2 + 3];
            float x2 = pts[i * 2 + 4];
            float y2 = pts[i * 2 + 5];
            float x3 = pts[i * 2 + 6];
            float y3 = pts[i * 2 + 7];
            // Window i covers points i to i+3 and yields the controls for the curve from point i+1
            // to point i+2; the curvature a is fixed at 1.
            double[] ctrlPoints = computeControlPoints(x0, y0, x1, y1, x2, y2, x3, y3, 1);
            ptsLast[i * 4] = (float) ctrlPoints[0];
            ptsLast[i * 4 + 1] = (float) ctrlPoints[1];
            ptsLast[i * 4 + 2] = (float) ctrlPoints[2];
            ptsLast[i * 4 + 3] = (float) ctrlPoints[3];
        }

        Path path = new Path();
        // The path starts at the second point and each cubicTo ends at point i+2, so with 5 points
        // the path runs from point 1 to point 3.
        path.moveTo(pts[2], pts[3]);
        for (int i = 0; i < pts.length / 2 - 3; i++) {
            path.cubicTo(ptsLast[i * 4], ptsLast[i * 4 + 1], ptsLast[i * 4 + 2], ptsLast[i * 4 + 3],
                    pts[i * 2 + 4], pts[i * 2 + 5]);
        }
        canvas.drawPath(path, paint);
    }
}
