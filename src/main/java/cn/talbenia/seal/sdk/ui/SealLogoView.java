/*
 * A draggable custom view that shows the seal logo and opens the verification page when the logo
 * is tapped. The constructor reads the styled attributes and screen size, creates the shared
 * SealLogoApi once and, when showLogo is set, starts a LogoTask. The task's bytes reach
 * LogoHandler, which scales them with scaleBitmap, places them with computeLayoutRect, and sets
 * logoBitmap and logoRect. onMeasure sizes the view from that bitmap, onDraw paints it at
 * logoRect, and onTouch both drags the view and launches VerifyBrowser on a tap.
 */
package cn.talbenia.seal.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.talbenia.seal.sdk.SealLogoStyleable;
import cn.talbenia.seal.sdk.e.NetworkUtils;
import cn.talbenia.seal.sdk.openapi.SealLogoApi;

public class SealLogoView extends View implements View.OnTouchListener {


    /**
     * When false, no logo is fetched, nothing is drawn and taps do nothing.
     */
    private boolean showLogo;
    private boolean clickToVerify;
    /**
     * Package-private so that LogoHandler can write the scaled bitmap and its placement directly.
     */
    Bitmap logoBitmap;
    Rect logoRect;
    int screenWidth;

    int logoWidth;
    int logoHeight;
    /**
     * Matched against the cases in computeLayoutRect; the attribute default of 0 falls into the
     * centering branch.
     */
    int logoGravity;   //logo resides in center by default


    private int screenHeight;
    private int statusBarHeight;
    /**
     * Lets a drag pass the screen edges by this many pixels; at 0 the view stays within the screen
     * bounds.
     */
    private int dragMargin = 0;


    /**
     * touchState is 0 when idle, 1 after DOWN and 2 once a MOVE arrives, so an UP counts as a tap
     * only when no MOVE came in between.
     */
    private int lastRawX, lastRawY, touchState = 0;
    private Context context;

    static final String TAG = SealLogoView.class.getSimpleName();
    /**
     * Static and shared by all instances: the first view's initLogoApi creates it, and LogoTask
     * reads it.
     */
    static SealLogoApi logoApi;
    private Paint paint;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the view.
     */
    public Handler handler = new LogoHandler(this);

    public SealLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must set showLogo first, and initLogoApi must run before the task starts
        // because LogoTask reads logoApi.
        initView(context, attrs);
        initLogoApi(context);
        if (showLogo) {
            new LogoTask(this).execute();
        }
    }

    /**
     * When not EXACTLY, the width is the bitmap width plus padding, or 0 with no bitmap, capped
     * under AT_MOST. E.g. a 120 px bitmap with 8 px padding on each side under AT_MOST 100 gives
     * min(136, 100) = 100.
     */
    private int measureWidth(int measureSpec) {
        int wid;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // We were told how big to be
        if (mode == MeasureSpec.EXACTLY) wid = size;
        else {
            if (logoBitmap != null && logoBitmap.getWidth() > 0) {
                wid = logoBitmap.getWidth() + getPaddingLeft()
                        + getPaddingRight();
            } else wid = 0;
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                wid = Math.min(wid, size);
            }
        }

        return wid;
    }

    /**
     * Same rule as measureWidth, applied to the bitmap height with top and bottom padding.
     */
    private int measureHeight(int measureSpec) {
        int height;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // We were told how big to be
        if (mode == MeasureSpec.EXACTLY) height = size;
        else {
            if (logoBitmap != null && logoBitmap.getHeight() > 0) {
                height = logoBitmap.getHeight() + getPaddingTop()
                        + getPaddingBottom();
            } else height = 0;
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                height = Math.min(height, size);
            }
        }

        return height;
    }

    /**
     * Limits the target width by the given width and lwidth, which default to the bitmap width
     * when 0 or less, then by a fifth of the screen. The height then follows from the aspect
     * ratio. E.g. a 200x100 bitmap, logoWidth 0, width 300 and a screen 720 wide gives vw = 144
     * and vh = 72, scaled by 0.72. A null input or an exception returns null.
     */
    final Bitmap scaleBitmap(
            Bitmap org,
            int by,
            int width,
            int height,
            int lwidth,
            int lheight) {
        if (org != null) {
            try {
                int w = org.getWidth();
                int h = org.getHeight();
                if (lwidth <= 0) {
                    lwidth = w;
                }
                if (lheight <= 0) {
                    lheight = h;
                }
                int vw = Math.min(
                        width <= 0 ? lwidth : width,
                        lwidth
                );
                int vh = Math.min(
                        height <= 0 ? lheight : height,
                        lheight
                );
                if (vw > screenWidth / 5)
                    vw = screenWidth / 5;
                float ratio = (float) w / h;
                if (ratio >= 0) {
                    vh = Float.valueOf(vw / ratio).intValue();
                } else {
                    vw = Float.valueOf(ratio * vh).intValue();
                }
                float r1 = (float) vw / w;
                float r2 = (float) vh / h;
                // create matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(r1, r2);
                return Bitmap.createBitmap(org, 0, 0, w, h, matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gravity 1 is left, 2 right, 3 top and 4 bottom, each centered on the other axis; any other
     * value centers both. A view size of 0 or less pins that axis to 0. E.g. a 300x100 view, a
     * 144x72 logo and gravity 2 give the rect (156, 14, 300, 86).
     */
    final Rect computeLayoutRect(
            int gravity,
            int viewWidth,
            int viewHeight,
            int lw,
            int lh
    ) {
        Rect logoRect = new Rect();
        int x, y;
        switch (gravity) {
            case 1:
                x = 0;
                y =
                        viewHeight > 0
                                ? viewHeight / 2 - lh / 2
                                : 0;
                break;
            case 3:
                x =
                        viewWidth > 0
                                ? viewWidth / 2 - lw / 2
                                : 0;
                y = 0;
                break;
            case 4:
                x =
                        viewWidth > 0
                                ? viewWidth / 2 - lw / 2
                                : 0;
                y =
                        viewHeight > 0
                                ? viewHeight - lh
                                : 0;
                break;
            case 2:
                x =
                        viewWidth > 0
                                ? viewWidth - lw
                                : 0;
                y =
                        viewHeight > 0
                                ? viewHeight / 2 - lh / 2
                                : 0;
                break;
            default:
                x =
                        viewWidth > 0
                                ? viewWidth / 2 - lw / 2
                                : 0;
                y =
                        viewHeight > 0
                                ? viewHeight / 2 - lh / 2
                                : 0;
        }
        logoRect.set(x, y, x + lw, y + lh);
        return logoRect;
    }

    /**
     * The context is stored for every view, but the static logoApi is created only by the first
     * one.
     */
    private void initLogoApi(Context context) {
        this.context = context;
        if (logoApi == null) {
            logoApi = new SealLogoApi(context);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //enable clickable,required for handled to receive touch events
        this.setClickable(true);
        //handle sets touch event listener to self
        this.setOnTouchListener(this);
        this.statusBarHeight = getStatusBarHeight();
        //anti-aliasing
        paint = new Paint();
        paint.setAntiAlias(true);
        try {
            // If this throws, the fields keep their Java defaults, so showLogo is false and no
            // logo is fetched.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, SealLogoStyleable.sealLogoStyle);
            showLogo = typedArray.getBoolean(SealLogoStyleable.sealLogoStyle_displayable, true);
            clickToVerify = typedArray.getBoolean(SealLogoStyleable.sealLogoStyle_clickable, true);
            logoWidth = typedArray.getDimensionPixelSize(SealLogoStyleable.sealLogoStyle_logoWidth, 0);
            logoHeight = typedArray.getDimensionPixelSize(SealLogoStyleable.sealLogoStyle_logoHeight, 0);
            logoGravity = typedArray.getInt(SealLogoStyleable.sealLogoStyle_align, 0);
            typedArray.recycle();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Shifts the view by the drag distance and clamps each edge to the screen size plus or minus
     * dragMargin, keeping the view's size. The bottom limit also subtracts statusBarHeight.
     */
    private void moveView(View view, int xDistance, int yDistance) {
        //calculate the destination to move
        int left = view.getLeft() + xDistance;
        int top = view.getTop() + yDistance;
        int right = view.getRight() + xDistance;
        int bottom = view.getBottom() + yDistance;

        if (left < -dragMargin) {
            left = -dragMargin;
            right = left + view.getWidth();
        }

        if (right > screenWidth + dragMargin) {
            right = screenWidth + dragMargin;
            left = right - view.getWidth();
        }
        if (top < -dragMargin) {
            top = -dragMargin;
            bottom = top + view.getHeight();
        }
        if (bottom > screenHeight + dragMargin - statusBarHeight) {
            bottom = screenHeight + dragMargin - statusBarHeight;
            top = bottom - view.getHeight();
        }
        view.layout(left, top, right, bottom);
    }

    /**
     * Reads the platform's status bar dimension, or gives 0 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        int width = getWidth();
        int height = getHeight();
        // Draws only when the logo is enabled, the view has a nonzero size, and LogoHandler has
        // set both the bitmap and its rect.
        if (showLogo) {
            if (width > 0 && height > 0) {
                if (logoBitmap != null && logoRect != null) {
                    canvas.drawBitmap(logoBitmap, logoRect.left, logoRect.top, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }


    /**
     * Raw screen coordinates are used for dragging because the view itself moves, which would
     * shift its local coordinates between events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //collect touch movements
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastRawY = (int) event.getRawY();
                lastRawX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE: {
                touchState = 2;
                int xDistance = (int) event.getRawX() - lastRawX;
                int yDistance = (int) event.getRawY() - lastRawY;
                moveView(v, xDistance, yDistance);
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchState == 1) {
                    int eventX = (int) event.getX();
                    int eventY = (int) event.getY();
                    // A tap is tested in view coordinates against logoRect. Returning here skips
                    // the reset, but the next DOWN sets touchState again.
                    if (logoRect == null || !logoRect.contains(eventX, eventY)) {
                        return false;
                    }
                    if (clickToVerify && showLogo) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, VerifyBrowser.class);
                            // VerifyBrowser finishes at once unless both VERIFYAPP and VERIFYDATA
                            // extras are present.
                            intent.putExtra("VERIFYAPP", logoApi.fetchVerify());
                            intent.putExtra("VERIFYDATA", logoApi.getVerifyParams());
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "network error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                touchState = 0;
                break;
            }
        }
        invalidate();
        // Returning false lets the view's own touch handling, enabled by setClickable, still
        // receive the event.
        return false;
    }
}
