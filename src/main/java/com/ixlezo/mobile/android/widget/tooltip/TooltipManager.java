package com.ixlezo.mobile.android.widget.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows tooltips: a bubble with a text next to an anchor view, above or below it, optionally with
 * an arrow pointing at the anchor. A tooltip is made with {@link #create(Context, int)} and the
 * builder's chain, and shown with {@link Builder#show(View)}. One tooltip at a time is shown per
 * id: showing an id that is already shown does nothing.
 */
public class TooltipManager {

    /**
     * The side of the anchor the tooltip is shown on.
     */
    public enum Gravity {
        TOP,
        BOTTOM
    }

    /**
     * When a tooltip closes by touch.
     */
    public enum ClosePolicy {
        /**
         * The tooltip closes at the first touch anywhere on the screen, inside or outside it. The
         * touch is not consumed and still reaches the views below.
         */
        TouchOutside
    }

    /**
     * Told when a tooltip starts closing.
     */
    public interface onTooltipClosingCallback {
        /**
         * @param id            the tooltip's id
         * @param fromUser      true if a touch closed it, false if its delay ran out or it was
         *                      hidden by code
         * @param containsTouch true if the closing touch was inside the tooltip
         */
        void onClosing(int id, boolean fromUser, boolean containsTouch);
    }

    private static final int DEFAULT_BACKGROUND_COLOR = 0xE6333333;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_PADDING_DP = 12;
    private static final int CORNER_RADIUS_DP = 4;
    private static final int ARROW_SIZE_DP = 8;
    private static final int SCREEN_MARGIN_DP = 8;
    private static final long FADE_DURATION = 200;

    private static TooltipManager sInstance;

    final Map<Integer, TooltipView> mTooltips = new HashMap<>();

    public static synchronized TooltipManager getInstance() {
        if (sInstance == null) {
            sInstance = new TooltipManager();
        }
        return sInstance;
    }

    /**
     * Starts a tooltip with this id; tooltips with equal ids are not shown twice at once.
     */
    public Builder create(Context context, int id) {
        return new Builder(context, id);
    }

    public final class Builder {
        final Context mContext;
        final int mId;
        View mAnchor;
        Gravity mGravity = Gravity.BOTTOM;
        ClosePolicy mClosePolicy;
        long mCloseDelay;
        CharSequence mText;
        int mLayoutId;
        boolean mReplaceBackground;
        boolean mShowArrow;
        long mShowDelay;
        boolean mFitToScreen;
        onTooltipClosingCallback mCallback;

        Builder(Context context, int id) {
            mContext = context;
            mId = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            mAnchor = view;
            mGravity = gravity;
            return this;
        }

        /**
         * @param milliseconds after this time the tooltip closes by itself; 0 keeps it until it
         *                     closes by the policy
         */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            mClosePolicy = policy;
            mCloseDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * Makes the bubble from a layout instead of the default text view. The text goes into
         * the layout's root if it is a TextView, else into its TextView with id
         * {@code android.R.id.text1}.
         *
         * @param replaceBackground true to give the layout the default bubble background, false
         *                          to keep its own
         */
        public Builder withCustomView(int layoutId, boolean replaceBackground) {
            mLayoutId = layoutId;
            mReplaceBackground = replaceBackground;
            return this;
        }

        /**
         * Shows or hides the arrow pointing from the bubble at the anchor.
         */
        public Builder toggleArrow(boolean show) {
            mShowArrow = show;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            mShowDelay = milliseconds;
            return this;
        }

        /**
         * Keeps the bubble within its parent: shifted sideways, and moved to the other side of
         * the anchor if it doesn't fit on the side asked for.
         */
        public Builder fitToScreen(boolean fit) {
            mFitToScreen = fit;
            return this;
        }

        public Builder withCallback(onTooltipClosingCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Shows the tooltip after the show delay, over the parent given, or over the anchor's
         * root view (the window's content) when it is null. The parent is filled by the tooltip,
         * so it should be a frame-like container.
         */
        public void show(View parent) {
            if (mTooltips.containsKey(mId)) {
                return;
            }

            TooltipView tooltip = new TooltipView(this, parent);
            mTooltips.put(mId, tooltip);
            tooltip.show();
        }
    }

    /**
     * One tooltip on screen. It covers its parent to see touches, and lays its bubble and arrow
     * out next to the anchor.
     */
    final class TooltipView extends FrameLayout implements Tooltip {
        final Builder mBuilder;
        final View mParent;
        final View mBubble;
        final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path mArrowPath = new Path();
        final int mArrowSize;
        final int mMargin;
        final Runnable mShowRunnable = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };
        final Runnable mCloseRunnable = new Runnable() {
            @Override
            public void run() {
                hide(false, false, false);
            }
        };

        int mOffsetX;
        int mOffsetY;
        boolean mHasFixedPosition;
        int mFixedX;
        int mFixedY;
        boolean mShown;
        boolean mClosing;

        TooltipView(Builder builder, View parent) {
            super(builder.mContext);
            mBuilder = builder;
            mParent = parent;
            mArrowSize = ViewUtils.devicePixelsToPixels(builder.mContext, ARROW_SIZE_DP);
            mMargin = ViewUtils.devicePixelsToPixels(builder.mContext, SCREEN_MARGIN_DP);
            setWillNotDraw(false);

            View bubble;
            TextView textView;
            if (builder.mLayoutId != 0) {
                bubble = LayoutInflater.from(builder.mContext).inflate(builder.mLayoutId, this, false);
                textView = bubble instanceof TextView ? (TextView) bubble : (TextView) bubble.findViewById(android.R.id.text1);
                if (builder.mReplaceBackground) {
                    bubble.setBackground(createDefaultBackground());
                }
            } else {
                int padding = ViewUtils.devicePixelsToPixels(builder.mContext, DEFAULT_PADDING_DP);
                textView = new TextView(builder.mContext);
                textView.setTextColor(DEFAULT_TEXT_COLOR);
                textView.setPadding(padding, padding, padding, padding);
                textView.setBackground(createDefaultBackground());
                bubble = textView;
            }

            if (textView != null) {
                textView.setText(builder.mText);
            }

            mBubble = bubble;
            addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            Drawable background = mBubble.getBackground();
            mArrowPaint.setColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : DEFAULT_BACKGROUND_COLOR);
        }

        private Drawable createDefaultBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(DEFAULT_BACKGROUND_COLOR);
            drawable.setCornerRadius(ViewUtils.devicePixelsToPixels(mBuilder.mContext, CORNER_RADIUS_DP));
            return drawable;
        }

        @Override
        public boolean isShown() {
            return mShown && isAttached();
        }

        @Override
        public boolean isAttached() {
            return getParent() != null;
        }

        @Override
        public void show() {
            View anchor = mBuilder.mAnchor;
            if (mBuilder.mShowDelay > 0) {
                anchor.postDelayed(mShowRunnable, mBuilder.mShowDelay);
            } else {
                anchor.post(mShowRunnable);
            }
        }

        final void attach() {
            if (mClosing) {
                return;
            }

            View parent = mParent != null ? mParent : mBuilder.mAnchor.getRootView();
            if (!(parent instanceof ViewGroup) || mBuilder.mAnchor.getWindowToken() == null) {
                // The anchor left the screen before the delay ran out.
                mTooltips.remove(mBuilder.mId);
                return;
            }

            ((ViewGroup) parent).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mShown = true;
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();

            if (mBuilder.mCloseDelay > 0) {
                postDelayed(mCloseRunnable, mBuilder.mCloseDelay);
            }
        }

        @Override
        public void hide(boolean immediate) {
            hide(immediate, false, false);
        }

        final void hide(boolean immediate, boolean fromUser, boolean containsTouch) {
            if (mClosing) {
                return;
            }
            mClosing = true;
            mBuilder.mAnchor.removeCallbacks(mShowRunnable);
            removeCallbacks(mCloseRunnable);

            if (mBuilder.mCallback != null) {
                mBuilder.mCallback.onClosing(mBuilder.mId, fromUser, containsTouch);
            }

            if (immediate || !isAttached()) {
                remove();
            } else {
                animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                }).start();
            }
        }

        final void remove() {
            mShown = false;
            if (mTooltips.get(mBuilder.mId) == this) {
                mTooltips.remove(mBuilder.mId);
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Closing the screen takes the tooltip with it.
            removeCallbacks(mCloseRunnable);
            mShown = false;
            if (mTooltips.get(mBuilder.mId) == this) {
                mTooltips.remove(mBuilder.mId);
            }
        }

        @Override
        public void setOffsetX(int dX) {
            mOffsetX += dX;
            requestLayout();
        }

        @Override
        public void setOffsetY(int dY) {
            mOffsetY += dY;
            requestLayout();
        }

        @Override
        public void offsetTo(int newX, int newY) {
            mHasFixedPosition = true;
            mFixedX = newX;
            mFixedY = newY;
            mOffsetX = 0;
            mOffsetY = 0;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);

            int available = Math.max(0, width - 2 * mMargin);
            mBubble.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - 2 * mMargin), MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            int bubbleWidth = mBubble.getMeasuredWidth();
            int bubbleHeight = mBubble.getMeasuredHeight();

            Rect anchor = getAnchorRect();
            int arrowSize = mBuilder.mShowArrow ? mArrowSize : 0;
            boolean top = mBuilder.mGravity == Gravity.TOP;

            if (mBuilder.mFitToScreen) {
                boolean fitsAbove = anchor.top - arrowSize - bubbleHeight >= 0;
                boolean fitsBelow = anchor.bottom + arrowSize + bubbleHeight <= height;
                if (top && !fitsAbove && fitsBelow) {
                    top = false;
                } else if (!top && !fitsBelow && fitsAbove) {
                    top = true;
                }
            }

            int x;
            int y;
            if (mHasFixedPosition) {
                x = mFixedX;
                y = mFixedY;
            } else {
                x = anchor.centerX() - bubbleWidth / 2 + mOffsetX;
                y = (top ? anchor.top - arrowSize - bubbleHeight : anchor.bottom + arrowSize) + mOffsetY;
            }

            if (mBuilder.mFitToScreen) {
                x = Math.max(mMargin, Math.min(x, width - mMargin - bubbleWidth));
                y = Math.max(0, Math.min(y, height - bubbleHeight));
            }

            mBubble.layout(x, y, x + bubbleWidth, y + bubbleHeight);

            // The arrow points from the bubble's edge at the anchor's centre, kept within the
            // bubble.
            mArrowPath.reset();
            if (arrowSize > 0) {
                int arrowX = Math.max(x + arrowSize, Math.min(anchor.centerX(), x + bubbleWidth - arrowSize));
                int edge = top ? y + bubbleHeight : y;
                int tip = top ? edge + arrowSize : edge - arrowSize;
                mArrowPath.moveTo(arrowX - arrowSize, edge);
                mArrowPath.lineTo(arrowX, tip);
                mArrowPath.lineTo(arrowX + arrowSize, edge);
                mArrowPath.close();
            }
        }

        private Rect getAnchorRect() {
            int[] anchorLocation = new int[2];
            int[] location = new int[2];
            View anchor = mBuilder.mAnchor;
            anchor.getLocationInWindow(anchorLocation);
            getLocationInWindow(location);
            int left = anchorLocation[0] - location[0];
            int top = anchorLocation[1] - location[1];
            return new Rect(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!mArrowPath.isEmpty()) {
                canvas.drawPath(mArrowPath, mArrowPaint);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mShown
                    && mBuilder.mClosePolicy == ClosePolicy.TouchOutside) {
                Rect bubble = new Rect();
                mBubble.getHitRect(bubble);
                hide(false, true, bubble.contains((int) event.getX(), (int) event.getY()));
            }
            // Touches are never consumed, so they reach the views below.
            return false;
        }
    }
}
