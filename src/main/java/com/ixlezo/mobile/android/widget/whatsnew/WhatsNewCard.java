/*
 * Shows one What's New item as a card: a colored header with an optional background image and
 * icon, a title, a subtitle and a confirm button. Views are looked up once in onFinishInflate, so
 * bindData must run on an inflated instance. The button's tap goes to whichever Listener was set
 * last, which is how the stack adapter and the dialog learn that the card was dismissed.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class WhatsNewCard extends CardView{

    /**
     * The card never hides itself; the receiver decides what a dismissal means.
     */
    public interface Listener{
        void onDismiss();
    }

    @Bind(R.id.header_container)
    FrameLayout mHeaderContainer;

    @Bind(R.id.header_background_image)
    SmartImageView mHeaderBackgroundImage;

    @Bind(R.id.header_icon)
    ImageView mHeaderIcon;

    @Bind(R.id.text_title)
    TextView mTitle;

    @Bind(R.id.text_subtitle)
    TextView mSubtitle;

    @Bind(R.id.confirm_button)
    Button mButton;

    @OnClick(R.id.confirm_button)
    void onConfirmClicked(View v){
        // With no listener set, button taps do nothing.
        if (mListener != null){
            mListener.onDismiss();
        }
    }

    public Listener mListener = null;

    public WhatsNewCard(Context context) {
        super(context);
    }

    public WhatsNewCard(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WhatsNewCard(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void bindData(WhatsNewData data, boolean isLastInStack){
        // Background color
        if (data.headerColorHex != null){
            // Color.parseColor throws on a malformed string, so header_color must be in a form it
            // accepts, such as "#RRGGBB".
            mHeaderContainer.setBackgroundColor(Color.parseColor(data.headerColorHex));
        }else{
            mHeaderContainer.setBackgroundColor(Color.WHITE);
        }

        // Background image
        if (data.headerBackgroundImage != null){
            mHeaderBackgroundImage.setImageUrl(data.headerBackgroundImage, true);
        }else{
            // Cancelling first stops a pending load for an earlier item from landing on a reused
            // card after it is cleared.
            mHeaderBackgroundImage.cancelImageLoading();
            mHeaderBackgroundImage.setImageBitmap(null);
        }

        // Icon
        int resId = (data.headerIcon != null) ? this.getResources().getIdentifier(data.headerIcon, "drawable", getContext().getPackageName()) : 0;
        mHeaderIcon.setImageResource(resId);

        // Messages
        mTitle.setText(data.title);
        mSubtitle.setText(data.subtitle);

        // The stack adapter passes true only for its final position, and the single-card dialog
        // always passes true, so only a card that ends the presentation gets the sounds_good
        // label.
        mButton.setText(isLastInStack ? R.string.sounds_good : R.string.next);
    }
}
