/*
 * Draws map pins and an animated airplane on top of a zoomable image, converting each source-image
 * point to screen space with sourceToViewCoord on every frame. setPin supplies the pin list and a
 * starting plane position, airplaneSetter picks the plane artwork, and moveAirplane animates a
 * point between two pins. The animator only records the current point and the plane's screen
 * position; onDraw then recentres the map on that point, so the view follows the flight. The
 * fields are shared between the animator callback and onDraw, and a zero on either axis is read as
 * "not set".
 */
package kr.co.lanretra.terravpn.util;

import android.animation.PointFEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;

public class PinView extends SubsamplingScaleImageView {
    private final Paint paint = new Paint();
    private final Paint airPlanePaint = new Paint();

    private Bitmap pin;

    private Bitmap pinOn;

    private Bitmap airplane;

    /**
     * Pin positions in source-image coordinates; null until setPin is called, and while null
     * onDraw draws neither the pins nor the starting plane.
     */
    private ArrayList<PointF> sPin;

    private PointF vPin = new PointF();
    private PointF aPin = new PointF();

    /**
     * Source point the view is recentred on in each onDraw; moveAirplane seeds it with the start
     * pin and the animator advances it.
     */
    float resultX = 0f;
    float resultY = 0f;

    /**
     * Screen position of the plane bitmap's top-left corner, recomputed on each animation frame
     * and drawn when both are non-zero.
     */
    float airplaneX = 0f;
    float airplaneY = 0f;

    /**
     * Starting plane position in source coordinates; onDraw draws it once and then zeroes both
     * values so later frames use airplaneX and airplaneY.
     */
    float initAirplaneX = 0f;
    float initAirplaneY = 0f;

    /**
     * Drawable ids for the left- and right-facing plane, filled by airplaneSetter; moveAirplane
     * chooses one by the direction of travel.
     */
    int selectAirLeftPlane = 0;
    int selectAirRightPlane = 0;


    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }


    public PinView(Context context) {
        this(context, null);
    }


    /**
     * Replaces the pin list and the plane's start point, reloads the bitmaps and requests a
     * redraw.
     */
    public void setPin(ArrayList<PointF> pin, PointF plane) {
        this.sPin = pin;
        this.initAirplaneX = plane.x;
        this.initAirplaneY = plane.y;

        initialise();
        invalidate();
    }

    /**
     * Decodes each bitmap afresh from resources before scaling it, so repeated calls don't shrink
     * or grow images that are already scaled.
     */
    private void initialise() {
        float density = getResources().getDisplayMetrics().densityDpi;
        pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pin);
        pinOn = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pin_2);
        airplane = BitmapFactory.decodeResource(this.getResources(), R.drawable.plane_02_01);
        // Scale factor is densityDpi / 420, so at 560 dpi it is about 1.33 and a 60-pixel-wide
        // bitmap becomes 80 pixels wide.
        float w = (density/420f);
        float pinWidth = pin.getWidth() * w;
        float pinHeight = pin.getHeight() * w;
        pin = Bitmap.createScaledBitmap(pin, (int)pinWidth, (int)pinHeight, true);

        float pinOnWidth = pinOn.getWidth() * w;
        float pinOnHeight = pinOn.getHeight() * w;
        pinOn = Bitmap.createScaledBitmap(pinOn, (int)pinOnWidth, (int)pinOnHeight, true);

        float planeWidth = airplane.getWidth() * w;
        float planeHeight = airplane.getHeight() * w;
        airplane = Bitmap.createScaledBitmap(airplane, (int)planeWidth, (int)planeHeight, true);

    }

    /**
     * An unrecognised protocol matches no case and keeps whichever pair was chosen before; the
     * left-facing image is loaded and scaled like the bitmaps in initialise.
     */
    public void airplaneSetter(String protocol){
        switch (protocol){
            case "IKEV":
                selectAirLeftPlane = R.drawable.plane_01_01;
                selectAirRightPlane = R.drawable.plane_01_02;
                break;
            case "WG":
                selectAirLeftPlane = R.drawable.plane_02_01;
                selectAirRightPlane = R.drawable.plane_02_02;
                break;
            case "STEALTH":
                selectAirLeftPlane = R.drawable.plane_03_01;
                selectAirRightPlane = R.drawable.plane_03_02;
                break;
            case "SSR":
                selectAirLeftPlane = R.drawable.plane_04_01;
                selectAirRightPlane = R.drawable.plane_04_02;
                break;
        }

        float density = getResources().getDisplayMetrics().densityDpi;
        airplane = BitmapFactory.decodeResource(this.getResources(), selectAirLeftPlane);
        float w = (density/420f);

        float planeWidth = airplane.getWidth() * w;
        float planeHeight = airplane.getHeight() * w;
        airplane = Bitmap.createScaledBitmap(airplane, (int)planeWidth, (int)planeHeight, true);
        invalidate();
    }

    private PointF targetPin = null;
    /**
     * Also sets targetPin, which onDraw highlights with the pinOn bitmap for the rest of the
     * view's life or until the next call.
     */
    public void moveAirplane(PointF first, PointF last) {
        targetPin = last;
        resultX = first.x;
        resultY = first.y;

        float lineX;
        float lineY;
        boolean right;

        // Motion counts as rightward when last.x is at least first.x, so a purely vertical move
        // uses the right-facing image.
        if (last.x>=first.x) {
            lineX = last.x - first.x;
            right = true;
        } else {
            lineX = first.x - last.x;
            right = false;
        }

        if (last.y >= first.y) {
            lineY = last.y - first.y;
        } else {
            lineY = first.y - last.y;
        }

        // Copies the endpoints so the animator never works on the caller's PointF objects.
        PointF[] points = {new PointF(first.x, first.y), new PointF(last.x, last.y)};

        float density = getResources().getDisplayMetrics().densityDpi;

        if (right){
            airplane = BitmapFactory.decodeResource(this.getResources(), selectAirRightPlane);
        }else{
            airplane = BitmapFactory.decodeResource(this.getResources(), selectAirLeftPlane);
        }
        float w = (density/420f);

        float planeWidth = airplane.getWidth() * w;
        float planeHeight = airplane.getHeight() * w;
        airplane = Bitmap.createScaledBitmap(airplane, (int)planeWidth, (int)planeHeight, true);

        ValueAnimator anim = ValueAnimator.ofObject(new PointFEvaluator(), points);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF newPoint = (PointF) animation.getAnimatedValue();
                resultX = newPoint.x;
                resultY = newPoint.y;


                // The plane sits at the current view centre, not at newPoint; onDraw recentres on
                // resultX/resultY, so the centre trails the animated point by about one frame.
                PointF center = new PointF(getCenter().x,getCenter().y);

                sourceToViewCoord(center,aPin);
                // Anchors the bitmap by its bottom centre, matching how the pins are drawn.
                airplaneX = aPin.x - (airplane.getWidth()/2);
                airplaneY = aPin.y - (airplane.getHeight());
                System.out.println("check current time : "+airplaneX +" / "+airplaneY);


                postInvalidateOnAnimation();
           }
        });

        // Straight-line distance in source units chooses the duration bucket: under 1000 gives
        // 1000 ms, under 4000 gives 3000 ms, otherwise 5000 ms. For dx 600 and dy 800 the length
        // is 1000, so the flight takes 3000 ms.
        double squaredLength = Math.pow(lineX, 2) + Math.pow(lineY, 2);
        Double length = Math.sqrt(squaredLength);
        System.out.println("check lenght : "+length.longValue());

        if (length.longValue() < 1000) {
            length = 1000.0;
        }else if (length.longValue() < 4000){
            length = 3000.0;
        }
        else {
            length = 5000.0;
        }

        //길이에따른 비행기 속도 조절
        anim.setDuration(length.longValue());
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the image is ready, source-to-view conversion can't be done, so nothing extra is
        // drawn.
        if (!isReady()) {
            return;
        }

        paint.setAntiAlias(true);
        airPlanePaint.setAntiAlias(true);


        if (sPin != null && pin != null) {
            for (int i = 0; i < sPin.size(); i++) {
                sourceToViewCoord(sPin.get(i), vPin);
                // Pins are anchored by their bottom centre, so the tip of the pin lies on the
                // source point.
                float vX = vPin.x - (pin.getWidth()/2);
                float vY = vPin.y - pin.getHeight();
                canvas.drawBitmap(pin, vX, vY, paint);
            }

            // The starting plane is drawn only on the first frame after setPin.
            if (initAirplaneX != 0 && initAirplaneY != 0){

                PointF start = new PointF(initAirplaneX,initAirplaneY);

                sourceToViewCoord(start, aPin);
                airplaneX = aPin.x - (airplane.getWidth()/2);
                airplaneY = aPin.y - (airplane.getHeight());
                canvas.drawBitmap(airplane, airplaneX, airplaneY, airPlanePaint);
                initAirplaneX = 0;
                initAirplaneY = 0;
            }
        }

        if (targetPin != null){
            sourceToViewCoord(targetPin, vPin);
            float vX = vPin.x - (pinOn.getWidth()/2);
            float vY = vPin.y - pinOn.getHeight();
            canvas.drawBitmap(pinOn, vX, vY, paint);
        }

        if (airplaneX != 0 && airplaneY !=0) {
            canvas.drawBitmap(airplane, airplaneX, airplaneY, airPlanePaint);
        }

        // Runs on every frame while resultX/resultY are non-zero, so user panning is pulled back
        // to this point each time the view redraws.
        if (resultX != 0 && resultY != 0) {
            setScaleAndCenter(App.scaleValue, new PointF(resultX, resultY));
        }
    }
}
