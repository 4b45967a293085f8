/*
 * Base card view for the explore screens: it holds one data value of type D, styles itself as an
 * elevated card with a ripple foreground, and routes clicks. setData stores the value, cancels the
 * image requests held in mImageContainers, then calls the subclass's onBindView. A click goes to
 * the assigned OnCardClickListener, or to onCardClickDefault when none is set.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.util.imagelistener.AnimatingImageListener;

import java.util.HashSet;
import java.util.Set;

/**
 * View for one explore card.
 */
public abstract class ExploreCardView<D> extends CardView {

    public interface OnCardClickListener<Card extends ExploreCardView> {
        public void onCardClick(Card card);
    }

    D mData;
    VolleyManager.CustomImageLoader mImageLoader;
    OnCardClickListener mOnCardClickListener;
    Set<ImageLoader.ImageContainer> mImageContainers;

    ExploreCardView(Context context) {
        super(context);
        init(context);
    }

    ExploreCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    ExploreCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so an override runs before the subclass's own field
     * initializers. It must run before setData, because resetImageContainers needs
     * mImageContainers.
     */
    void init(Context context) {
        mImageLoader = VolleyManager.getInstance(context).getImageLoader();
        mImageContainers = new HashSet<>();

        Resources resources = context.getResources();
        setCardElevation(resources.getDimensionPixelOffset(R.dimen.explore_card_default_elevation));
        setMaxCardElevation(resources.getDimensionPixelOffset(R.dimen.explore_card_max_elevation));
        setUseCompatPadding(resources.getBoolean(R.bool.explore_card_use_compat_padding));
        setPreventCornerOverlap(false);

        // setForeground allows for the foreground click ripple to be drawn over the entire card
        // unlike setBackground which only draws underneath the card itself
        View dummyView = View.inflate(context, R.layout.card_dummy_selectable_background, null);
        if (dummyView != null) {
            Drawable background = dummyView.getBackground();
            dummyView.setBackground(null);
            setForeground(background);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on this card, so v is this card. The card listener is read
                // at click time, so one assigned later still takes effect.
                ExploreCardView card = (ExploreCardView) v;
                if (card.mOnCardClickListener != null) {
                    card.mOnCardClickListener.onCardClick(card);
                } else {
                    card.onCardClickDefault();
                }
            }
        });
    }

    public D getData() {
        return mData;
    }

    public void setData(D data) {
        mData = data;
        resetImageContainers();
        onBindView(mData);
    }

    public void onCardClickDefault() {
        
    }

    /**
     * The type parameter only lets callers type the listener to their subclass. It is stored raw
     * and always called with this card.
     */
    public <Card extends ExploreCardView<D>> void setOnCardClickListener(OnCardClickListener<Card> l) {
        mOnCardClickListener = l;
    }

    protected abstract void onBindView(D data);

    /**
     * ImageListener for animating image.
     */
    protected class CardViewImageListener extends AnimatingImageListener {

        public CardViewImageListener(Context context, ImageView iv) {
            super(context, iv);
        }

        @Override
        public void setBitmap(Bitmap bm, boolean retrieved) {
            super.setBitmap(bm, retrieved);
        }
    }

    private void resetImageContainers() {
        // Cancels every request left from the previous binding. The set is copied and cleared
        // first, so the loop walks a snapshot and the live set is empty before the new binding
        // fills it.
        Set<ImageLoader.ImageContainer> imageContainers = new HashSet<>(mImageContainers);
        mImageContainers.clear();
        for (ImageLoader.ImageContainer imageContainer: imageContainers) {
            imageContainer.cancelRequest();
        }
    }
}
