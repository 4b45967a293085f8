// Stand-in for the SwipeStack widget (link.fls:swipestack, not served here): shows a stack of its
// adapter's views; the top one is swiped away left or right, by a drag or a call, and the listener told.
package link.fls.swipestack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class SwipeStack extends ViewGroup {

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    /** Views shown at once: the top one and the edges of the next ones below it. */
    private static final int VISIBLE_VIEWS = 3;
    private static final float SCALE_STEP = 0.05f;
    private static final int OFFSET_STEP_DP = 8;
    private static final long SWIPE_DURATION_MILLIS = 300;

    private final int mTouchSlop;
    private final float mOffsetStep;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private Adapter mAdapter;
    private SwipeStackListener mListener;
    /** The adapter position of the top view. */
    private int mCurrentPosition;
    private View mTopView;
    private boolean mSwiping;
    private float mDownX;

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mOffsetStep = OFFSET_STEP_DP * context.getResources().getDisplayMetrics().density;
        setClipChildren(false);
    }

    /** Starts again at the adapter's first item, and follows the adapter's changes. */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mCurrentPosition = 0;
        rebuild();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void swipeTopViewToLeft() {
        swipeTopView(-1);
    }

    public void swipeTopViewToRight() {
        swipeTopView(1);
    }

    /** Puts the views of the current position and the next ones in, the top one last (drawn over the others). */
    private void rebuild() {
        removeAllViews();
        mTopView = null;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int last = Math.min(count, mCurrentPosition + VISIBLE_VIEWS) - 1;
        for (int position = last; position >= mCurrentPosition; position--) {
            View view = mAdapter.getView(position, null, this);
            int depth = position - mCurrentPosition;
            view.setScaleX(1f - depth * SCALE_STEP);
            view.setScaleY(1f - depth * SCALE_STEP);
            view.setTranslationY(depth * mOffsetStep);
            addView(view);
            mTopView = view;
        }
    }

    /** The top view leaves towards direction (-1 left, 1 right); then the stack moves up. */
    private void swipeTopView(final int direction) {
        if (mTopView == null || mSwiping) {
            return;
        }
        mSwiping = true;
        final int position = mCurrentPosition;
        float distance = getWidth() + mTopView.getWidth();
        mTopView.animate()
                .translationX(direction * (distance > 0 ? distance : 1))
                .setDuration(SWIPE_DURATION_MILLIS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSwiping = false;
                        mCurrentPosition = position + 1;
                        rebuild();
                        if (mListener != null) {
                            if (direction < 0) {
                                mListener.onViewSwipedToLeft(position);
                            } else {
                                mListener.onViewSwipedToRight(position);
                            }
                            if (mCurrentPosition >= mAdapter.getCount()) {
                                mListener.onStackEmpty();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTopView == null || mSwiping) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                // A sideways move past the slop takes the gesture from the top view's children.
                return Math.abs(event.getX() - mDownX) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopView == null || mSwiping) {
            return false;
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mTopView.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                // Past a third of the width the view goes; short of it, it comes back.
                if (Math.abs(dx) > getWidth() / 3f) {
                    swipeTopView(dx < 0 ? -1 : 1);
                } else {
                    mTopView.animate().translationX(0).setDuration(SWIPE_DURATION_MILLIS);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTopView.animate().translationX(0).setDuration(SWIPE_DURATION_MILLIS);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom()
                + Math.round((VISIBLE_VIEWS - 1) * mOffsetStep), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** Each view centred across, at the top (the views below show through their offsets). */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (innerWidth - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
